// Stand-in for the native library page_detection that com.garterix.lib.page.detection loads (its
// source is not available): the 19 JNI methods of PageDetector, BookDetector, ImageProgress and
// Utils, written on OpenCV. Each jlong Mat argument is the cv::Mat behind a Java Mat (nativeObj);
// four channels are RGBA, three RGB. Corners always go TL, TR, BR, BL in image pixels.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <cmath>
#include <vector>

using namespace cv;

#define FN(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_garterix_lib_page_detection_##cls##_##name
// an OpenCV error becomes a Java RuntimeException instead of ending the process
#define GUARD(...) try { __VA_ARGS__ } catch (const std::exception &e) { env->ThrowNew(env->FindClass("java/lang/RuntimeException"), e.what()); }

typedef std::vector<Point2f> Quad;

struct Detector {
    int maxSide; // pictures are searched at most this large
};

static Mat &M(jlong addr) { return *(Mat *) addr; }

static Mat toGray(const Mat &in) {
    Mat g;
    if (in.channels() == 1) g = in.clone();
    else cvtColor(in, g, in.channels() == 4 ? COLOR_RGBA2GRAY : COLOR_RGB2GRAY);
    return g;
}

// Applies f to the colour channels; an RGBA image keeps its alpha channel.
template <class F> static void onColour(const Mat &in, Mat &out, F f) {
    Mat res;
    if (in.channels() == 4) {
        Mat rgb, alpha;
        cvtColor(in, rgb, COLOR_RGBA2RGB);
        cvtColor(f(rgb), res, COLOR_RGB2RGBA);
        extractChannel(in, alpha, 3);
        insertChannel(alpha, res, 3);
    } else {
        res = f(in);
    }
    out = res; // in and out may be the same Mat
}

template <class F> static Mat lookUp(const Mat &in, F f) {
    Mat table(1, 256, CV_8U), res;
    for (int v = 0; v < 256; v++) table.at<uchar>(v) = saturate_cast<uchar>(f(v));
    LUT(in, table, res);
    return res;
}

// gain scales the brightness; contrast (percent, -100..100) stretches around mid-gray
static Mat brightnessContrast(const Mat &rgb, double gain, double contrast) {
    return lookUp(rgb, [&](double v) { return gain * ((v - 128) * (1 + contrast / 100) + 128); });
}

static Quad sortCorners(Quad p) {
    Point2f c = (p[0] + p[1] + p[2] + p[3]) * 0.25f;
    // clockwise on screen (y down), starting at the corner nearest the top-left
    std::sort(p.begin(), p.end(), [&](Point2f a, Point2f b) {
        return std::atan2(a.y - c.y, a.x - c.x) < std::atan2(b.y - c.y, b.x - c.x);
    });
    auto first = std::min_element(p.begin(), p.end(), [](Point2f a, Point2f b) { return a.x + a.y < b.x + b.y; });
    std::rotate(p.begin(), first, p.end());
    return p;
}

static Quad wholeImage(const Mat &in) {
    float w = in.cols, h = in.rows;
    return {{0, 0}, {w, 0}, {w, h}, {0, h}};
}

// Largest convex four-cornered outline in the picture, else the whole picture.
static Quad detectPage(const Detector *d, const Mat &in) {
    Mat g = toGray(in), edges;
    double f = std::min(1.0, (double) d->maxSide / std::max(g.cols, g.rows));
    if (f < 1) resize(g, g, Size(), f, f, INTER_AREA);
    GaussianBlur(g, g, Size(5, 5), 0);
    Canny(g, edges, 50, 150);
    dilate(edges, edges, Mat());
    std::vector<std::vector<Point>> contours;
    findContours(edges, contours, RETR_LIST, CHAIN_APPROX_SIMPLE);
    double best = g.total() * 0.05; // smaller outlines are not a page
    Quad page = wholeImage(in);
    for (auto &c : contours) {
        std::vector<Point> a;
        approxPolyDP(c, a, 0.02 * arcLength(c, true), true);
        double area = std::fabs(contourArea(a));
        if (a.size() == 4 && isContourConvex(a) && area > best) {
            best = area;
            for (int i = 0; i < 4; i++) page[i] = Point2f(a[i].x / f, a[i].y / f);
            page = sortCorners(page);
        }
    }
    return page;
}

static Rect2f bounds(const Quad &q) {
    auto x = std::minmax({q[0].x, q[1].x, q[2].x, q[3].x}), y = std::minmax({q[0].y, q[1].y, q[2].y, q[3].y});
    return Rect2f(Point2f(x.first, y.first), Point2f(x.second, y.second));
}

static Size quadSize(const Quad &q) {
    double w = std::max(norm(q[1] - q[0]), norm(q[2] - q[3]));
    double h = std::max(norm(q[3] - q[0]), norm(q[2] - q[1]));
    return Size(std::max(1, (int) std::lround(w)), std::max(1, (int) std::lround(h)));
}

// The quad's content upright: an axis-aligned rectangle (isRect) is cut out as it is, any other
// quad is straightened by a perspective warp.
static Mat cut(const Mat &in, const Quad &q, bool isRect) {
    if (isRect) {
        Rect r = Rect(bounds(q)) & Rect(0, 0, in.cols, in.rows);
        if (!r.empty()) return in(r).clone();
    }
    Size s = quadSize(q);
    Quad dst = {{0, 0}, {(float) s.width, 0}, {(float) s.width, (float) s.height}, {0, (float) s.height}};
    Mat res;
    warpPerspective(in, res, getPerspectiveTransform(q, dst), s, INTER_LINEAR, BORDER_REPLICATE);
    return res;
}

static Quad readQuad(JNIEnv *env, jdoubleArray points) {
    jdouble p[8];
    env->GetDoubleArrayRegion(points, 0, 8, p);
    return {Point2f(p[0], p[1]), Point2f(p[2], p[3]), Point2f(p[4], p[5]), Point2f(p[6], p[7])};
}

static void writePoints(Mat &out, const Quad &q) {
    out.create((int) q.size(), 1, CV_32SC2);
    for (size_t i = 0; i < q.size(); i++) out.at<Vec2i>((int) i) = Vec2i(std::lround(q[i].x), std::lround(q[i].y));
}

// ---- PageDetector, BookDetector

FN(jlong, PageDetector, nativeCreateObject)(JNIEnv *, jclass) { return (jlong) new Detector{500}; }
FN(jlong, BookDetector, nativeCreateObject)(JNIEnv *, jclass) { return (jlong) new Detector{500}; }
FN(void, PageDetector, nativeDestroyObject)(JNIEnv *, jclass, jlong d) { delete (Detector *) d; }
FN(void, BookDetector, nativeDestroyObject)(JNIEnv *, jclass, jlong d) { delete (Detector *) d; }

FN(void, PageDetector, nativeDetect)(JNIEnv *env, jclass, jobject, jlong d, jlong in, jlong out) {
    GUARD(writePoints(M(out), detectPage((Detector *) d, M(in)));)
}

// The page (or the whole picture) split at its darkest column band, the spine, in its middle part.
FN(void, BookDetector, nativeDetect)(JNIEnv *env, jclass, jobject, jlong d, jlong in, jlong out) {
    GUARD(
        Quad q = detectPage((Detector *) d, M(in));
        Mat page = cut(toGray(M(in)), q, false), cols;
        reduce(page, cols, 0, REDUCE_AVG, CV_32F);
        blur(cols, cols, Size(std::max(1, cols.cols / 50), 1));
        int from = cols.cols * 3 / 10, to = std::max(from + 1, cols.cols * 7 / 10);
        Point dark;
        minMaxLoc(cols.colRange(from, to), nullptr, nullptr, &dark);
        float t = (from + dark.x + 0.5f) / cols.cols;
        Point2f top = q[0] + (q[1] - q[0]) * t, bottom = q[3] + (q[2] - q[3]) * t;
        writePoints(M(out), {q[0], top, bottom, q[3], top, q[1], q[2], bottom});
    )
}

// Convex and not self-crossing: every turn along the four sides goes the same way.
FN(jboolean, PageDetector, nativeIsValidQuad)(JNIEnv *, jclass, jint x1, jint y1, jint x2, jint y2,
                                    jint x3, jint y3, jint x4, jint y4) {
    Point2d p[4] = {{(double) x1, (double) y1}, {(double) x2, (double) y2}, {(double) x3, (double) y3}, {(double) x4, (double) y4}};
    double turn = 0;
    for (int i = 0; i < 4; i++) {
        double c = (p[(i + 1) % 4] - p[i]).cross(p[(i + 2) % 4] - p[(i + 1) % 4]);
        if (c == 0 || c * turn < 0) return JNI_FALSE;
        turn = c;
    }
    return JNI_TRUE;
}

// ---- Utils

FN(jboolean, Utils, nativeSortRectVertices)(JNIEnv *env, jclass, jfloatArray buf, jlong out) {
    GUARD(
        jfloat p[8];
        env->GetFloatArrayRegion(buf, 0, 8, p);
        Quad q = sortCorners({{p[0], p[1]}, {p[2], p[3]}, {p[4], p[5]}, {p[6], p[7]}});
        Mat(q).copyTo(M(out));
        return JNI_TRUE;
    )
    return JNI_FALSE;
}

// True when the region is an axis-aligned rectangle inside the matrix: it is then cut out as it
// is, keeping its aspect ratio, instead of being warped.
FN(jboolean, Utils, nativeShouldCropByKeepingAspectRatio)(JNIEnv *env, jclass, jint w, jint h, jdoubleArray points) {
    Quad q = readQuad(env, points);
    auto near = [](float a, float b) { return std::fabs(a - b) <= 1; };
    bool rect = near(q[0].y, q[1].y) && near(q[3].y, q[2].y) && near(q[0].x, q[3].x) && near(q[1].x, q[2].x)
            && q[0].x < q[1].x && q[0].y < q[3].y;
    Rect2f box = bounds(q);
    return rect && box.x >= -1 && box.y >= -1 && box.br().x <= w + 1 && box.br().y <= h + 1;
}

// Ink (darker than the paper) kept opaque in its colour, the rest transparent (0, 0, 0, 0).
FN(void, Utils, nativeCreateSignature)(JNIEnv *env, jclass, jlong in, jlong out) {
    GUARD(
        Mat g = toGray(M(in)), ink, rgba;
        GaussianBlur(g, g, Size(3, 3), 0);
        threshold(g, ink, 0, 255, THRESH_BINARY_INV | THRESH_OTSU);
        if (M(in).channels() == 4) rgba = M(in);
        else cvtColor(M(in), rgba, M(in).channels() == 3 ? COLOR_RGB2RGBA : COLOR_GRAY2RGBA);
        Mat res = Mat::zeros(g.size(), CV_8UC4);
        rgba.copyTo(res, ink);
        insertChannel(ink, res, 3);
        M(out) = res;
    )
}

// ---- ImageProgress

// Spreads the picture's darkest..lightest gray over 0..255.
FN(void, ImageProgress, nativeAutoAdjustBrightness)(JNIEnv *env, jclass, jlong in, jlong out) {
    GUARD(
        double lo, hi;
        minMaxLoc(toGray(M(in)), &lo, &hi);
        double gain = hi > lo ? 255 / (hi - lo) : 1;
        onColour(M(in), M(out), [&](const Mat &c) { return lookUp(c, [&](double v) { return (v - lo) * gain; }); });
    )
}

// Lightens with a gamma curve: 0 changes nothing, larger values lift the darker tones more.
FN(void, ImageProgress, nativeAdjustBrightness)(JNIEnv *env, jclass, jlong in, jlong out, jdouble increase) {
    GUARD(onColour(M(in), M(out), [&](const Mat &c) {
        return lookUp(c, [&](double v) { return 255 * std::pow(v / 255, 1 / (1 + increase)); });
    });)
}

FN(void, ImageProgress, nativeAdjustBrightnessAndContrast)(JNIEnv *env, jclass, jlong in, jlong out, jdouble gain, jint contrast) {
    GUARD(onColour(M(in), M(out), [&](const Mat &c) { return brightnessContrast(c, gain, contrast); });)
}

// Black and white by local (adaptive) threshold: text stays sharp under uneven light.
FN(void, ImageProgress, nativeConvertToBWImage1)(JNIEnv *env, jclass, jlong in, jlong out) {
    GUARD(
        Mat g = toGray(M(in)), res;
        int block = std::max(3, std::min(g.cols, g.rows) / 16 | 1);
        adaptiveThreshold(g, res, 255, ADAPTIVE_THRESH_GAUSSIAN_C, THRESH_BINARY, block, 10);
        M(out) = res;
    )
}

// Black and white by one threshold for the whole picture (Otsu).
FN(void, ImageProgress, nativeConvertToBWImage2)(JNIEnv *env, jclass, jlong in, jlong out) {
    GUARD(
        Mat g = toGray(M(in)), res;
        GaussianBlur(g, g, Size(3, 3), 0);
        threshold(g, res, 0, 255, THRESH_BINARY | THRESH_OTSU);
        M(out) = res;
    )
}

FN(void, ImageProgress, nativeConvertToGray)(JNIEnv *env, jclass, jlong in, jlong out) {
    GUARD(M(out) = toGray(M(in));)
}

// alpha: brightness gain 0..2, beta: contrast -100..100, sharpen: unsharp-mask amount 0..5.
FN(void, ImageProgress, nativeBCSH)(JNIEnv *env, jclass, jlong in, jlong out, jdouble alpha, jint beta, jfloat sharpen) {
    GUARD(onColour(M(in), M(out), [&](const Mat &c) {
        Mat res = brightnessContrast(c, alpha, beta), blurred;
        if (sharpen > 0) {
            GaussianBlur(res, blurred, Size(0, 0), 2);
            addWeighted(res, 1 + sharpen, blurred, -sharpen, 0, res);
        }
        return res;
    });)
}

FN(void, ImageProgress, nativeResize)(JNIEnv *env, jclass, jlong in, jlong out, jint w, jint h) {
    GUARD(
        Mat res;
        w = std::max(1, (int) w);
        h = std::max(1, (int) h);
        resize(M(in), res, Size(w, h), 0, 0, w < M(in).cols ? INTER_AREA : INTER_LINEAR);
        M(out) = res;
    )
}

FN(void, ImageProgress, nativeCrop)(JNIEnv *env, jclass, jobject, jlong in, jdoubleArray points, jlong out, jboolean isTopFixed) {
    GUARD(M(out) = cut(M(in), readQuad(env, points), isTopFixed);)
}

// One frame of the crop animation: the region moves from the whole picture (scale 0) to the
// quad (scale 1); isZoomIn as in the crop's isTopFixed.
FN(void, ImageProgress, nativeZoomIn)(JNIEnv *env, jclass, jobject, jlong in, jdoubleArray points, jlong out, jfloat scale, jboolean isZoomIn) {
    GUARD(
        Quad q = readQuad(env, points), whole = wholeImage(M(in));
        float s = std::min(1.0f, std::max(0.0f, (float) scale));
        for (int i = 0; i < 4; i++) q[i] = whole[i] + (q[i] - whole[i]) * s;
        M(out) = cut(M(in), q, isZoomIn);
    )
}
