/* Stand-in for NOVA's native core: marks NovaNative started once loaded and logs each call under the tag "NovaCore". */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "NovaCore"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    jclass nova = (*env)->FindClass(env, "com/linecorp/nova/android/NovaNative");
    (*env)->CallStaticVoidMethod(env, nova, (*env)->GetStaticMethodID(env, nova, "setStarted", "(Z)V"), JNI_TRUE);
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_linecorp_nova_android_NovaNative_nativeOnActivityResume(JNIEnv *env, jclass cls) {
    logCall(env, "resume");
}

JNIEXPORT void JNICALL Java_com_linecorp_nova_android_NovaNative_nativeOnActivityPaused(JNIEnv *env, jclass cls) {
    logCall(env, "pause");
}

JNIEXPORT void JNICALL Java_com_linecorp_nova_android_NovaNative_nativeOnActivityEnterBackground(JNIEnv *env, jclass cls) {
    logCall(env, "background");
}

JNIEXPORT void JNICALL Java_com_linecorp_nova_android_NovaNative_nativeOnAndroidUiThread(JNIEnv *env, jclass cls, jlong id) {
    char message[48];
    snprintf(message, sizeof message, "ui thread %lld", (long long) id);
    logCall(env, message);
}

JNIEXPORT void JNICALL Java_com_linecorp_nova_android_NovaNative_nativeOnActivityResult(JNIEnv *env, jclass cls,
        jint requestCode, jint resultCode, jobject data) {
    char message[48];
    snprintf(message, sizeof message, "activity result %d %d", requestCode, resultCode);
    logCall(env, message);
}
