/*
 * Stand-in for the ad SDK's native library "ralnetro": the natives that RalneTroJniSupport
 * declares, each printing what it got through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *event, jstring placement, jint type)
{
    char line[256];
    const char *id = placement ? (*env)->GetStringUTFChars(env, placement, NULL) : "";
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    if (type >= 0)
        snprintf(line, sizeof line, "[ralnetro] %s %s type %d", event, id, type);
    else
        snprintf(line, sizeof line, "[ralnetro] %s %s", event, id);
    if (placement)
        (*env)->ReleaseStringUTFChars(env, placement, id);
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_io_ralnetro_android_jni_RalneTroJniSupport_nativeInit(JNIEnv *env, jclass cls)
{
    print(env, "nativeInit", NULL, -1);
}

JNIEXPORT void JNICALL Java_io_ralnetro_android_jni_RalneTroJniSupport_onPlacementContentReady(JNIEnv *env, jclass cls, jstring id)
{
    print(env, "onPlacementContentReady", id, -1);
}

JNIEXPORT void JNICALL Java_io_ralnetro_android_jni_RalneTroJniSupport_onPlacementContentNone(JNIEnv *env, jclass cls, jstring id)
{
    print(env, "onPlacementContentNone", id, -1);
}

JNIEXPORT void JNICALL Java_io_ralnetro_android_jni_RalneTroJniSupport_onPlacementContentShow(JNIEnv *env, jclass cls, jstring id)
{
    print(env, "onPlacementContentShow", id, -1);
}

JNIEXPORT void JNICALL Java_io_ralnetro_android_jni_RalneTroJniSupport_onPlacementContentClose(JNIEnv *env, jclass cls, jstring id)
{
    print(env, "onPlacementContentClose", id, -1);
}

JNIEXPORT void JNICALL Java_io_ralnetro_android_jni_RalneTroJniSupport_onPlacementContentClick(JNIEnv *env, jclass cls,
        jstring id, jint type, jobjectArray values)
{
    print(env, "onPlacementContentClick", id, type);
}

JNIEXPORT void JNICALL Java_io_ralnetro_android_jni_RalneTroJniSupport_onPlacementContentDismiss(JNIEnv *env, jclass cls,
        jstring id, jint type, jobjectArray values)
{
    print(env, "onPlacementContentDismiss", id, type);
}
