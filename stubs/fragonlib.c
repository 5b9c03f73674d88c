/*
 * Stand-in for the native library "fragonlib" (the engine hook that FragonLib loads).
 * TestAdd adds its arguments; LoadDll takes the preloaded assembly's bytes and returns how many it took.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_Albedor_Lib_FragonLib_TestAdd(JNIEnv *env, jclass cls, jint a, jint b) {
    return a + b;
}

JNIEXPORT jint JNICALL Java_com_Albedor_Lib_FragonLib_LoadDll(JNIEnv *env, jclass cls, jbyteArray data) {
    return data == NULL ? 0 : (*env)->GetArrayLength(env, data);
}
