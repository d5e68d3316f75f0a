/*
 * Native side of com.drarora.cocbasecopy.util.NativeUtils: the key and salt that BaseLayout
 * uses to encrypt and decrypt the layout URLs it stores. Loaded by ClashBaseDesigner.
 */
#include <jni.h>

static const char KEY[] = "rK33y55cjZNQ3GQaNvscdzr3NXItuG4R";
static const char SALT[] = "OOAMxFzNYo0sZFngMpoEmisy";

JNIEXPORT jstring JNICALL
Java_com_drarora_cocbasecopy_util_NativeUtils_getKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, KEY);
}

JNIEXPORT jstring JNICALL
Java_com_drarora_cocbasecopy_util_NativeUtils_getSalt(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, SALT);
}
