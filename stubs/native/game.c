/*
 * Stand-in for the native game engine (library "game"). The engine itself is not part of this
 * code; this library only gives ProudManager its two natives: JniObject keeps the manager, and
 * Proud2RecvDataJNI takes what a server slot received and prints the slot and length through
 * Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

static jobject manager;

JNIEXPORT void JNICALL Java_org_cocos2dx_proud_ProudManager_JniObject(JNIEnv *env, jobject thiz)
{
    if (manager != NULL)
        (*env)->DeleteGlobalRef(env, manager);
    manager = (*env)->NewGlobalRef(env, thiz);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_proud_ProudManager_Proud2RecvDataJNI(JNIEnv *env, jobject thiz,
        jbyte psk, jbyteArray buf, jint len)
{
    char line[96];
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    snprintf(line, sizeof line, "[engine] slot %d received %d bytes", psk, len);
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
