/*
 * Stand-in for a native game's C/C++ side of JniHelper: it implements the natives the Java code
 * calls (prepared, onLoginSuccess, onLoginFailed, onLogout) and records what each receives, and on
 * which thread, as the system property "gamenative.<native>" where a test can read it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jobject call(JNIEnv *env, jobject obj, const char *method, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, cls, method, sig));
}

/* Appends String.valueOf(obj) to buf. */
static void append(JNIEnv *env, char *buf, size_t size, jobject obj) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, obj);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    strncat(buf, chars, size - strlen(buf) - 1);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static jobject class_name(JNIEnv *env, jobject obj) {
    return call(env, call(env, obj, "getClass", "()Ljava/lang/Class;"), "getName", "()Ljava/lang/String;");
}

/* System.setProperty("gamenative." + name, a + " " + b + " @" + Thread.currentThread().getName()) */
static void record(JNIEnv *env, const char *name, jobject a, jobject b) {
    char key[64], value[2048] = "";
    jclass thread = (*env)->FindClass(env, "java/lang/Thread");
    jobject current = (*env)->CallStaticObjectMethod(env, thread,
            (*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;"));
    append(env, value, sizeof value, a);
    strncat(value, " ", sizeof value - strlen(value) - 1);
    append(env, value, sizeof value, b);
    strncat(value, " @", sizeof value - strlen(value) - 1);
    append(env, value, sizeof value, call(env, current, "getName", "()Ljava/lang/String;"));
    snprintf(key, sizeof key, "gamenative.%s", name);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, value));
}

JNIEXPORT void JNICALL Java_com_belrevex_open_fastaccess_proxy_JniHelper_prepared(JNIEnv *env, jclass cls, jobject activity, jobject ci) {
    record(env, "prepared", class_name(env, activity), class_name(env, ci));
}

JNIEXPORT void JNICALL Java_com_belrevex_open_fastaccess_proxy_JniHelper_onLoginSuccess(JNIEnv *env, jclass cls, jobject user, jobject customParams) {
    record(env, "onLoginSuccess", call(env, user, "getUserID", "()Ljava/lang/String;"), call(env, user, "getToken", "()Ljava/lang/String;"));
}

JNIEXPORT void JNICALL Java_com_belrevex_open_fastaccess_proxy_JniHelper_onLoginFailed(JNIEnv *env, jclass cls, jstring desc, jobject customParams) {
    record(env, "onLoginFailed", desc, customParams);
}

JNIEXPORT void JNICALL Java_com_belrevex_open_fastaccess_proxy_JniHelper_onLogout(JNIEnv *env, jclass cls, jobject customParams) {
    record(env, "onLogout", customParams, NULL);
}
