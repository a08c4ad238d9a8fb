/* JNI side of info.bralenor.files.utils.ImageUtil: reads TIFF frames through libtiff. */
#include <jni.h>
#include <stdlib.h>
#include <tiffio.h>

static TIFF *current = NULL;
static uint32_t width = 0, height = 0;

static void close_current(void)
{
    if (current != NULL) {
        TIFFClose(current);
        current = NULL;
    }
    width = height = 0;
}

JNIEXPORT jint JNICALL Java_info_bralenor_files_utils_ImageUtil_tiffOpen(JNIEnv *env, jclass cls, jstring fname, jint frame)
{
    const char *path;
    close_current();
    if (fname == NULL)
        return -1;
    path = (*env)->GetStringUTFChars(env, fname, NULL);
    if (path == NULL)
        return -1;
    current = TIFFOpen(path, "r");
    (*env)->ReleaseStringUTFChars(env, fname, path);
    if (current == NULL)
        return -1;
    if (!TIFFSetDirectory(current, (tdir_t) frame)) {
        close_current();
        return -1;
    }
    TIFFGetField(current, TIFFTAG_IMAGEWIDTH, &width);
    TIFFGetField(current, TIFFTAG_IMAGELENGTH, &height);
    return 0;
}

JNIEXPORT jintArray JNICALL Java_info_bralenor_files_utils_ImageUtil_tiffGetBytes(JNIEnv *env, jclass cls)
{
    uint32_t *raster;
    jint *argb;
    jintArray result;
    size_t i, n;

    if (current == NULL || width == 0 || height == 0)
        return NULL;
    n = (size_t) width * height;
    raster = (uint32_t *) _TIFFmalloc(n * sizeof(uint32_t));
    if (raster == NULL)
        return NULL;
    if (!TIFFReadRGBAImageOriented(current, width, height, raster, ORIENTATION_TOPLEFT, 0)) {
        _TIFFfree(raster);
        return NULL;
    }
    result = (*env)->NewIntArray(env, (jsize) n);
    if (result == NULL) {
        _TIFFfree(raster);
        return NULL;
    }
    argb = (*env)->GetIntArrayElements(env, result, NULL);
    for (i = 0; i < n; i++) {
        uint32_t p = raster[i];
        argb[i] = (jint) ((TIFFGetA(p) << 24) | (TIFFGetR(p) << 16) | (TIFFGetG(p) << 8) | TIFFGetB(p));
    }
    (*env)->ReleaseIntArrayElements(env, result, argb, 0);
    _TIFFfree(raster);
    return result;
}

JNIEXPORT void JNICALL Java_info_bralenor_files_utils_ImageUtil_tiffClose(JNIEnv *env, jclass cls)
{
    close_current();
}

JNIEXPORT jint JNICALL Java_info_bralenor_files_utils_ImageUtil_tiffGetHeight(JNIEnv *env, jclass cls)
{
    return (jint) height;
}

JNIEXPORT jint JNICALL Java_info_bralenor_files_utils_ImageUtil_tiffGetWidth(JNIEnv *env, jclass cls)
{
    return (jint) width;
}

JNIEXPORT jint JNICALL Java_info_bralenor_files_utils_ImageUtil_tiffNumberOfFrames(JNIEnv *env, jclass cls, jstring fname)
{
    const char *path;
    TIFF *tif;
    jint frames = 0;

    if (fname == NULL)
        return 0;
    path = (*env)->GetStringUTFChars(env, fname, NULL);
    if (path == NULL)
        return 0;
    tif = TIFFOpen(path, "r");
    (*env)->ReleaseStringUTFChars(env, fname, path);
    if (tif == NULL)
        return 0;
    do {
        frames++;
    } while (TIFFReadDirectory(tif));
    TIFFClose(tif);
    return frames;
}
