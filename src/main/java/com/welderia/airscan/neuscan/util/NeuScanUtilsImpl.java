/*
 * Finds a photographed document's four corners, flattens it with a perspective warp, and makes
 * black-and-white, grayscale, contrast-boosted color or deskewed versions using OpenCV and Android
 * graphics. generateCropper builds a cropper over the stored image and runs corner detection,
 * which writes corner points into that shared image; crop later reads the image and corners back
 * from the cropper, sorts them into quadrilateral order and warps the bitmap. jeremiahsEnhancer
 * and rotateImageFile read and rewrite image files on disk, while enhanceDocument and
 * postProcessDocument work on in-memory bitmaps. crop and detectEdges read the cropper field,
 * which only generateCropper sets.
 */
package com.welderia.airscan.neuscan.util;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.welderia.airscan.util.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Holds the scanned image, frame and context between calls, so the cropping methods depend on
 * state left by earlier calls.
 */
public class NeuScanUtilsImpl implements NeuScanUtils

{
    // Common variables
    protected ScannedImage _image;

    /**
     * Passed unchanged to CropperImpl when generateCropper builds the cropper.
     */
    protected Rect _frame;
    protected Context context;
    protected Cropper cropper;

    /**
     * Leaves every field null; generateCropper, crop, releaseImage and setImage all dereference
     * fields, so with this constructor only the file and bitmap methods that use no fields can
     * run.
     */
    public NeuScanUtilsImpl() {
    }

    /**
     * Main constructor.
     *
     * @param image   the bitmap to be scanned
     * @param frame   the rect object to be used for Cropper
     * @param context the context object in android
     */
    public NeuScanUtilsImpl(Bitmap image, Rect frame, Context context) {
        // Wraps the bitmap so detectEdges can store corner points on the same object the cropper
        // and touch view are given.
        _image = new ScannedImageImpl(image);
        this._frame = frame;
        this.context = context;
    }

    /**
     * Reads the file in a mode chosen by type, filters it, writes it to the input path or to the
     * optional path, then rotates that written file; the boolean returned is the rotation's write
     * result. The optional path must be non-null because isEmpty is called on it.
     */
    public boolean jeremiahsEnhancer(String pInputOutputFileFullPath, int finalRotation, DocumentEnhanceType pType, String pOptionalOutputFileFullPath){
        Mat original;
        // COLOR and NONE load as three-channel BGR, GRAYSCALE loads as one channel and is written
        // with no further change, and every BW type loads through getGrayMatFromMat; NONE is
        // written back unfiltered.
        if(pType.getCode() == DocumentEnhanceType.COLOR.getCode() || pType.getCode() == DocumentEnhanceType.NONE.getCode()){
            original=Imgcodecs.imread(pInputOutputFileFullPath);
        }else{
            if(pType.getCode() == DocumentEnhanceType.GRAYSCALE.getCode()){
                original=Imgcodecs.imread(pInputOutputFileFullPath, Imgcodecs.IMREAD_GRAYSCALE);
            }else{
                original = getGrayMatFromMat(pInputOutputFileFullPath);
            }
        }

        // BW1 to BW5 differ only in blur kernel and block size (5, 7, 9, 13, 15): each blurs, sets
        // a pixel to 255 when it exceeds the mean of its block minus 5 and to 0 otherwise, then
        // softens edges with a 3x3 blur.
        if (pType == DocumentEnhanceType.BW1) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(5, 5), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 5, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (pType == DocumentEnhanceType.BW2) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(7, 7), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 7, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (pType == DocumentEnhanceType.BW3) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(9, 9), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 9, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (pType == DocumentEnhanceType.BW4) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(13, 13), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 13, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (pType == DocumentEnhanceType.BW5) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(15, 15), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 15, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (pType == DocumentEnhanceType.BW6) {
            // Rereads the file as gray and builds two layers that are summed with 8-bit saturation
            // into original. The first inverts a global threshold at 70 to 235 or 0; the second
            // inverts the adaptive result to 150 or 0. Example: a pixel dark in both gives 235 +
            // 150 = 385, clipped to 255; a pixel light in both gives 0, so ink comes out bright.
            Mat blackAndWhite1 = getGrayMatFromMat(pInputOutputFileFullPath);
            Mat blackAndWhite2 = blackAndWhite1.clone();

            Imgproc.GaussianBlur(blackAndWhite1, blackAndWhite1, new org.opencv.core.Size(15, 15), 0);
            Imgproc.threshold(blackAndWhite1, blackAndWhite1, 70, 235, Imgproc.THRESH_BINARY_INV);
            Imgproc.GaussianBlur(blackAndWhite1, blackAndWhite1, new org.opencv.core.Size(3, 3), 0);

            Imgproc.GaussianBlur(blackAndWhite2, blackAndWhite2, new org.opencv.core.Size(15, 15), 0);
            Imgproc.adaptiveThreshold(blackAndWhite2, blackAndWhite2, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 15, 5);
            Imgproc.threshold(blackAndWhite2, blackAndWhite2, 70, 150, Imgproc.THRESH_BINARY_INV);
            Imgproc.GaussianBlur(blackAndWhite2, blackAndWhite2, new org.opencv.core.Size(3, 3), 0);

            org.opencv.core.Core.addWeighted( blackAndWhite1, 1.0, blackAndWhite2, 1.0, 0.0, original, -1);
        } else if (pType == DocumentEnhanceType.COLOR) {
            // Each channel becomes 1.9 × value − 80, saturated to 0..255: 100 becomes 110, any
            // value up to 42 becomes 0 (42 gives −0.2) and any value from 177 up becomes 255 (177
            // gives 256.3).
            Mat newImgMat = Mat.zeros( original.size(), original.type() );
            double alpha = 1.90;
            double beta = -80;
            original.convertTo(newImgMat, -1, alpha, beta);
            original = newImgMat;
        }
        // An empty optional path overwrites the input file in place.
        if(pOptionalOutputFileFullPath.isEmpty()){
            L.d("filePath1-> "+pInputOutputFileFullPath);
            Imgcodecs.imwrite(pInputOutputFileFullPath, original);
            return rotateImageFile(pInputOutputFileFullPath, finalRotation);
        }else{
            L.d("filePath2-> "+pOptionalOutputFileFullPath);
            Imgcodecs.imwrite(pOptionalOutputFileFullPath, original);
            return rotateImageFile(pOptionalOutputFileFullPath, finalRotation);
        }
    }

    /**
     * COLOR_BGR2GRAY needs a source with three or four channels, so a file that loads with a
     * single channel makes cvtColor throw.
     */
    private Mat getGrayMatFromMat(String pInputFileFullPath){
        Mat src = Imgcodecs.imread(pInputFileFullPath, Imgcodecs.IMREAD_UNCHANGED);
        Mat gray = new Mat(new org.opencv.core.Size(src.rows(),src.cols()), CvType.CV_8UC1);
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);
        return gray;
    }

    /**
     * Rotates the file's image clockwise by 90, 180 or 270 degrees and writes it back under the
     * same name, returning imwrite's success; the file is reloaded with imread's default
     * three-channel color mode. Example: a 2×3 image becomes 3×2 for 90 or 270.
     */
    public boolean rotateImageFile(String filename, int finalRotation){
        Mat src = Imgcodecs.imread(filename);
        Mat dst = new Mat();
        Core.transpose(src, dst);
        // Transposing and then flipping around the x-axis turns the image a quarter turn
        // counterclockwise, which equals 270 degrees clockwise.
        if (finalRotation == 270) {
            L.d("rotate clockwise 270 degrees");
            //flip. 0 means flipping around x-axis and positive value (for ex, 1) means flipping around y-axis. Negative value (for ex, -1) means flipping around both axes.
            Core.flip(src.t(), dst, 0);
        } else if( finalRotation == 180 ) {
            L.d( "rotate clockwise 180 degrees" );
            // Flipping around both axes gives a half turn with no transpose, so the size stays the
            // same.
            Core.flip(src, dst, -1);
        }
        else if( finalRotation == 90 ) {
            L.d( "rotate clockwise 90 degrees" );
            // Transposing and then flipping around the y-axis gives a quarter turn clockwise.
            Core.flip(src.t(), dst, 1);
        }else if( finalRotation == 0 ) {
            L.d( "no rotation" );
            // Even with no rotation the file is decoded and encoded again.
            dst  = src;
        }
        else {
            // Any other angle, such as 45, is logged and the file is rewritten unrotated.
            L.e( "NOTHING HAS BEEN DETERMINED" );
            dst = src;
        }
        return Imgcodecs.imwrite(filename, dst);
    }


    /**
     * The settings map reaches only the touch view. The cropper must be created before
     * detectEdges, which reads its content rect.
     */
    @Override
    public Cropper generateCropper(Map<String, Object> settings) {
        cropper = new CropperImpl(_image, context, _frame);

        // Let's detect edges
        detectEdges();

        // Attach image view
        ImageView imageView = new ImageView(context);
        Bitmap temp = _image.getImage();

        Rect r = cropper.getContentSize();
        // The bitmap is scaled to exactly the content rect, ignoring aspect ratio, so corners
        // found in content-rect coordinates match displayed pixels.
        imageView.setImageBitmap(Bitmap.createScaledBitmap(temp, r.width(), r.height(), false));
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        cropper.addChild(imageView);

        // The touch view receives the same ScannedImage that detectEdges has just written corner
        // points into.
        TouchView touchView = new TouchViewImpl(_image, cropper.getContentSize(), context, settings);
        cropper.addChild((View) touchView);

        return cropper;
    }

    @Override
    public void releaseImage() {
        // After recycle the bitmap can no longer be drawn or read, so crop, generateCropper and
        // enhancement of this image must not run on it afterwards.
        _image.getImage().recycle();
    }

    @Override
    public void setImage(Bitmap bmp) {
        // Swaps the bitmap inside the current wrapper instead of creating a new ScannedImage.
        _image.setImage(bmp);
    }

    /**
     * Corner points are in content-rect coordinates and are divided by the fitting scale factor to
     * reach bitmap pixels. Example: content 1000×1000 over a 2000×4000 bitmap gives ratios 0.5 and
     * 0.25; the smaller, 0.25, is used, so corner (100, 200) maps to (400, 800).
     */
    @Override
    public Bitmap crop() {
        _image = cropper.getImage();

        Rect targerSize = new Rect(cropper.getContentSize());

        double scaleFactor;
        if (targerSize.width() * 1.0
                / _image.getImage().getWidth() < targerSize.height() * 1.0
                / _image.getImage().getHeight())
            scaleFactor = targerSize.width() * 1.0 / _image.getImage().getWidth();
        else
            scaleFactor = targerSize.height() * 1.0 / _image.getImage().getHeight();

        // Only y is truncated toward zero by the int cast; x keeps its fraction.
        Point ptTopLeft = new Point(_image.getTopLeftPoint().x / scaleFactor, (int) (_image.getTopLeftPoint().y / scaleFactor));
        Point ptTopRight = new Point(_image.getTopRightPoint().x / scaleFactor, (int) (_image.getTopRightPoint().y / scaleFactor));
        Point ptBottomRight = new Point(_image.getBottomLeftPoint().x / scaleFactor, (int) (_image.getBottomLeftPoint().y / scaleFactor));
        Point ptBottomLeft = new Point(_image.getBottomRightPoint().x / scaleFactor, (int) (_image.getBottomRightPoint().y / scaleFactor));

        Point[] points = new Point[4];
        points[0] = ptTopLeft;
        points[1] = ptTopRight;
        points[2] = ptBottomRight;
        points[3] = ptBottomLeft;

        // Sorting by x puts the two leftmost points first, and within each pair the smaller y is
        // the top one. Example: (10,5), (300,8), (12,400), (305,410) sorts to (10,5), (12,400),
        // (300,8), (305,410), giving top-left (10,5), bottom-left (12,400), top-right (300,8) and
        // bottom-right (305,410). With equal y in a pair, both picks take the second point.
        Arrays.sort(points, new NeuScanUtilsImpl.PointComparator());

        if (points[0].y < points[1].y) {
            ptTopLeft = points[0];
        } else {
            ptTopLeft = points[1];
        }

        if (points[0].y > points[1].y) {
            ptBottomLeft = points[0];
        } else {
            ptBottomLeft = points[1];
        }

        if (points[2].y < points[3].y) {
            ptTopRight = points[2];
        } else {
            ptTopRight = points[3];
        }

        if (points[2].y > points[3].y) {
            ptBottomRight = points[2];
        } else {
            ptBottomRight = points[3];
        }
        // Output size is the shorter of each pair of opposite edges, measured along one axis. With
        // the points above, widths 293 and 290 give 290, and heights 402 and 395 give 395.
        double w1 = ptBottomRight.x - ptBottomLeft.x;
        double w2 = ptTopRight.x - ptTopLeft.x;
        double h1 = ptBottomRight.y - ptTopRight.y;
        double h2 = ptBottomLeft.y - ptTopLeft.y;
        double maxWidth = (w1 < w2) ? w1 : w2;
        double maxHeight = (h1 < h2) ? h1 : h2;

        // Source corners are listed top-left, top-right, bottom-right, bottom-left, matching dst,
        // which maps them onto the rectangle from (0,0) to (maxWidth−1, maxHeight−1);
        // getPerspectiveTransform needs exactly these four float pairs.
        Mat src = new Mat(4, 2, CvType.CV_32FC1);
        Mat dst = new Mat(4, 2, CvType.CV_32FC1);
        src.put(0, 0, ptTopLeft.x);
        src.put(0, 1, ptTopLeft.y);
        src.put(1, 0, ptTopRight.x);
        src.put(1, 1, ptTopRight.y);
        src.put(2, 0, ptBottomRight.x);
        src.put(2, 1, ptBottomRight.y);
        src.put(3, 0, ptBottomLeft.x);
        src.put(3, 1, ptBottomLeft.y);
        dst.put(0, 0, 0.0);
        dst.put(0, 1, 0.0);
        dst.put(1, 0, maxWidth - 1);
        dst.put(1, 1, 0.0);
        dst.put(2, 0, maxWidth - 1);
        dst.put(2, 1, maxHeight - 1);
        dst.put(3, 0, 0.0);
        dst.put(3, 1, maxHeight - 1);

        // warpPerspective gives the output the given size and the source's RGBA type, so the type
        // set here does not carry through.
        Mat undistortedMat = new Mat(new org.opencv.core.Size(maxWidth, maxHeight), CvType.CV_8UC1);
        Mat orig = new Mat();
        Utils.bitmapToMat(_image.getImage(), orig);

        Imgproc.warpPerspective(orig,
                undistortedMat,
                Imgproc.getPerspectiveTransform(src, dst),
                new org.opencv.core.Size(maxWidth, maxHeight));

        Bitmap bmp = null;
        try {
            // If matToBitmap throws a CvException it is caught, and the blank bitmap already
            // allocated is returned.
            bmp = Bitmap.createBitmap(undistortedMat.cols(), undistortedMat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(undistortedMat, bmp);
        } catch (CvException e) {
        }

        // Return the resulting bitmap
        return bmp;
    }

    /**
     * Works on a bitmap and returns a new one for every type except NONE, which returns the same
     * object. BW6 and GRAYSCALE build their result with canvas compositing and never use the Mat
     * loaded here.
     */
    @Override
    public Bitmap enhanceDocument(Bitmap document, DocumentEnhanceType type) {
        Mat original=new Mat();

        // COLOR keeps all four RGBA channels, so the contrast step also stretches alpha: 255
        // becomes 404.5, clipped back to 255, which leaves the image opaque.
        if(type.getCode() == DocumentEnhanceType.COLOR.getCode()){
            Utils.bitmapToMat(document, original);
        }else{
            original = getGrayMatFromBitmap(document);
        }
        System.out.println("Channels: " + original.channels());
        if (type == DocumentEnhanceType.NONE)
            return document;

        // Same blur, adaptive-threshold and smoothing parameters as the file-based version.
        if (type == DocumentEnhanceType.BW1) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(5, 5), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 5, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (type == DocumentEnhanceType.BW2) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(7, 7), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 7, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (type == DocumentEnhanceType.BW3) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(9, 9), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 9, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (type == DocumentEnhanceType.BW4) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(13, 13), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 13, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (type == DocumentEnhanceType.BW5) {
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(15, 15), 0);
            Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 15, 5);
            Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);
        } else if (type == DocumentEnhanceType.BW6) {
            // Paints a white background, draws the getMask3 layer over it and then the getMask2
            // layer, so where a mask pixel is transparent the layer beneath shows.
            Bitmap mask = getMask2(document);
            Bitmap mask2 = getMask3(document);
            Bitmap dest = Bitmap.createBitmap(mask2.getWidth(), mask2.getHeight(), mask2.getConfig());
            Canvas mCanvas = new Canvas(dest);
            mCanvas.drawColor(0xFFFFFFFF);
            mCanvas.drawBitmap(mask2, null, new Rect(0, 0, mCanvas.getWidth(), mCanvas.getHeight()), null);
            mCanvas.drawBitmap(mask, null, new Rect(0, 0, mCanvas.getWidth(), mCanvas.getHeight()), null);
            return dest;
        } else if (type == DocumentEnhanceType.GRAYSCALE) {
            // With DST_IN, each pixel of the gray image is kept in proportion to the mask's alpha
            // at that point, and the mask's colors are not drawn.
            Bitmap mask = getMask(document);
            Bitmap bmpGrey = greyScale(document);

            //This for the masking of the black and white image.
            Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); //Masking using DstIn

            //Draw the image to Canvas - Canvas now has an image
            mCanvas.drawBitmap(bmpGrey, 0, 0, null);
            //Draw the mask, void the Image from Canvas - Canvas transformed now
            mCanvas.drawBitmap(mask, 0, 0, paint);

            //Set again Xfermode of Paint to null - so could be used next time correctly!
            paint.setXfermode(null);
            return result;
        } else if (type == DocumentEnhanceType.COLOR) {
            // Same 1.9 × value − 80 contrast stretch as the file-based COLOR path.
            Mat newImgMat = Mat.zeros( original.size(), original.type() );
            double alpha = 1.90;
            double beta = -80;
            original.convertTo(newImgMat, -1, alpha, beta);
            original = newImgMat;
        }
        Bitmap bmp = null;
        try {
            // No step here resizes, so the output matches the input's size and uses the input's
            // bitmap config.
            bmp = Bitmap.createBitmap(original.cols(), original.rows(), document.getConfig());
            Utils.matToBitmap(original, bmp);
        } catch (CvException e) {
            System.out.println(e.getMessage());
        }
        document = bmp;
        return document;
    }

    /**
     * Deskews the image. It measures the mean angle of long line segments on a quarter-size copy,
     * which leaves angles unchanged, then rotates the full image by the negative of that mean and
     * flattens it onto white. Example: segments at 2° and 4° average to 3°, so the image is
     * rotated by −3°.
     */
    @Override
    public Bitmap postProcessDocument(Bitmap image) {
        // Integer division means an image under 4 pixels wide or tall gives a zero dimension,
        // which createScaledBitmap rejects with an exception.
        Bitmap src = Bitmap.createScaledBitmap(image, image.getWidth() / 4, image.getHeight() / 4, false);

        // Convert image to grayscale
        Mat gray = getGrayMatFromBitmap(src);

        Size size = gray.size();
        // HoughLinesP counts non-zero pixels as line points, so inverting makes dark text and
        // rules the bright pixels it looks for.
        Core.bitwise_not(gray, gray);

        Mat lines = new Mat();
        // Uses 1 px and 1° steps, at least 100 votes, a minimum length of half the width and gaps
        // up to 20 px. Example: on a 400 px wide copy, any segment under 200 px is dropped.
        Imgproc.HoughLinesP(gray, lines, 1, Math.PI / 180, 100, size.width / 2.f, 20);

        Mat disp_lines = new Mat(size, CvType.CV_8UC1, new Scalar(255, 0, 0));
        double angle = 0.;
        // One segment per row.
        int nb_lines = lines.rows();
        // Each row holds one segment as x1, y1, x2, y2.
        for (int i = 0; i < nb_lines; ++i) {
            double[] vec = lines.get(i, 0);
            double x1 = vec[0],
                    y1 = vec[1],
                    x2 = vec[2],
                    y2 = vec[3];
            Point start = new Point(x1, y1);
            Point end = new Point(x2, y2);
            Imgproc.line(disp_lines, start, end, new Scalar(255, 0, 0));
            angle += Math.atan2(y2 - y1, x2 - x1);
        }
        if (nb_lines > 0) {
            // The guard avoids dividing by zero, so with no segments the angle stays 0 and the
            // image is not rotated.
            angle /= nb_lines; // mean angle, in radians.
        }

        // With y pointing down, atan2 gives a positive angle for a line that falls to the right;
        // rotating by its negative brings that line back level.
        angle = Math.toDegrees(angle) * -1;
        System.out.println("ANGLE: " + angle);
        Matrix matrix = new Matrix();

        int w = image.getWidth();
        int h = image.getHeight();
        int maxSize = 2048;
        int bW, bH;

        if (w > h) {
            bW = maxSize;
            bH = h * maxSize / w;
        } else {
            bW = w * maxSize / h;
            bH = maxSize;
        }

        matrix.postRotate((float) angle);
        Bitmap resultImage = Bitmap.createBitmap(image, 0, 0, w, h, matrix, false);
        Bitmap mb = Bitmap.createBitmap(resultImage.getWidth(), resultImage.getHeight(), resultImage.getConfig());
        Canvas c  = new Canvas(mb);
        c.drawColor(0xFFFFFFFF);
        c.drawBitmap(resultImage, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
        return mb;
    }

    /**
     * First sets default corners 20 px inside the content rect, then replaces them only if a
     * quadrilateral is found.
     */
    private void detectEdges() {
        Rect imageRect = new Rect(cropper.getContentSize());

        _image.setTopLeftPoint(new android.graphics.Point(imageRect.left + 20,
                imageRect.top + 20));
        _image.setTopRightPoint(new android.graphics.Point(imageRect.right - 20,
                imageRect.top + 20));
        _image.setBottomLeftPoint(new android.graphics.Point(imageRect.left + 20,
                imageRect.bottom - 20));
        _image.setBottomRightPoint(new android.graphics.Point(imageRect.right - 20,
                imageRect.bottom - 20));

        Mat original = new Mat();
        Utils.bitmapToMat(_image.getImage(), original);
        // Both names refer to one Mat, so the resize overwrites it with an image the size of the
        // content rect, and detected corners come out in content-rect coordinates.
        Mat reduceImagefromCamera=original;
        Imgproc.resize(original, reduceImagefromCamera, new org.opencv.core.Size(imageRect.width(),imageRect.height()));
        MatOfPoint largest_square = EdgeDetect(reduceImagefromCamera);

        // An empty result from EdgeDetect has no points, so the inset defaults stay.
        if (largest_square.toArray().length == 4) {
            Point[] points = largest_square.toArray();
            Point[] pt = new Point[4];
            Arrays.sort(points, new NeuScanUtilsImpl.PointComparator());

            // Same left-pair and right-pair split as crop: pt[0] top-left, pt[1] bottom-left,
            // pt[2] top-right, pt[3] bottom-right.
            pt[0] = (points[0].y < points[1].y) ? points[0] : points[1];
            pt[1] = (points[0].y > points[1].y) ? points[0] : points[1];
            pt[2] = (points[2].y < points[3].y) ? points[2] : points[3];
            pt[3] = (points[2].y > points[3].y) ? points[2] : points[3];

            _image.setTopLeftPoint(new android.graphics.Point(
                    (int) pt[0].x, (int) pt[0].y));
            _image.setBottomLeftPoint(new android.graphics.Point(
                    (int) pt[1].x, (int) pt[1].y));
            _image.setTopRightPoint(new android.graphics.Point(
                    (int) pt[2].x, (int) pt[2].y));
            _image.setBottomRightPoint(new android.graphics.Point(
                    (int) pt[3].x, (int) pt[3].y));
        }

    }

    /**
     * The inverted threshold at 152 turns darker pixels white and lighter ones black. Example: 100
     * becomes 255 and 200 becomes 0, then a 3x3 blur softens the edges.
     */
    private Bitmap getMask(Bitmap image) {
        Mat original = getGrayMatFromBitmap(image);
        Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(5, 5), 0);
        Imgproc.threshold(original, original, 152, 255, Imgproc.THRESH_BINARY_INV);
        Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);

        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(original.cols(), original.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(original, bmp);
        } catch (CvException e) {
            System.out.println(e.getMessage());
        }

        return bmp;
    }

    /**
     * Adaptive threshold followed by an inverted cut at 70 maps adaptive white to 0 and adaptive
     * black to 150. AvoidXfermode in TARGET mode with tolerance 0 limits the transparent paint to
     * pixels exactly equal to black.
     */
    private Bitmap getMask2(Bitmap image) {
        Mat original = getGrayMatFromBitmap(image);

        Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(15, 15), 0);
        Imgproc.adaptiveThreshold(original, original, 255, Imgproc.THRESH_BINARY, Imgproc.ADAPTIVE_THRESH_MEAN_C, 15, 5);
        Imgproc.threshold(original, original, 70, 150, Imgproc.THRESH_BINARY_INV);
        Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);

        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(original.cols(), original.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(original, bmp);
        } catch (CvException e) {
        }
        Canvas canvas = new Canvas(bmp);
        Paint p = new Paint();
        p.setARGB(0, 0, 0, 0);
        p.setXfermode(new AvoidXfermode(Color.BLACK, 0, AvoidXfermode.Mode.TARGET));
        canvas.drawPaint(p);

        return bmp;
    }

    /**
     * The inverted threshold at 70 makes pixels at or below 70 white (255) and brighter ones
     * black. The transparent paint is limited to pixels exactly equal to white.
     */
    private Bitmap getMask3(Bitmap image) {
        Mat original = getGrayMatFromBitmap(image);
        Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(15, 15), 0);
        Imgproc.threshold(original, original, 70, 255, Imgproc.THRESH_BINARY_INV);
        Imgproc.GaussianBlur(original, original, new org.opencv.core.Size(3, 3), 0);

        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(original.cols(), original.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(original, bmp);
        } catch (CvException e) {
            System.out.println(e.getMessage());
        }
        Canvas canvas = new Canvas(bmp);
        Paint p = new Paint();
        p.setARGB(0, 0, 0, 0);
        p.setXfermode(new AvoidXfermode(Color.WHITE, 0, AvoidXfermode.Mode.TARGET));
        canvas.drawPaint(p);

        return bmp;
    }

    /**
     * Setting saturation to 0 removes color through the paint's filter; the RGB_565 result has no
     * alpha channel.
     */
    private Bitmap greyScale(Bitmap colorBitmap) {
        Bitmap grayscaleBitmap = Bitmap.createBitmap(colorBitmap.getWidth(), colorBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(grayscaleBitmap);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        p.setColorFilter(f);
        c.drawBitmap(colorBitmap, 0, 0, p);
        return grayscaleBitmap;
    }

    /**
     * Orders points by x alone and treats equal x as equal; Arrays.sort on objects is stable, so
     * ties keep their input order. Any element that is not a Point throws ClassCastException.
     */
    private class PointComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Point p1 = (Point) o1;
            Point p2 = (Point) o2;
            if (p1.x > p2.x) {
                return 1;
            } else if (p1.x < p2.x) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * After a 13-pixel median blur, each of the first three channels goes through Canny and
     * dilation, then contour finding and polygon approximation. It keeps convex four-sided shapes
     * with area over 1000 whose tested corners are near right angles, and returns the one with the
     * largest absolute area, or an empty MatOfPoint when none qualifies.
     */
    private MatOfPoint EdgeDetect(Mat reduceImagefromCamera) {
        Mat blurred = reduceImagefromCamera.clone();
        Imgproc.medianBlur(reduceImagefromCamera, blurred, 13);
        Mat gray0 = new Mat(blurred.size(), blurred.type());
        Imgproc.cvtColor(gray0, gray0, Imgproc.COLOR_RGB2GRAY);
        Mat gray = new Mat();

        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        List<MatOfPoint> squares = new ArrayList<MatOfPoint>();

        // mixChannels with {c, 0} copies channel c of the blurred image into the single channel of
        // gray0, which the cvtColor above sized and typed.
        for (int c = 0; c < 3; c++) {
            int ch[] = {c, 0};
            MatOfInt fromto = new MatOfInt(ch);

            List<Mat> blurredlist = new ArrayList<Mat>();
            List<Mat> graylist = new ArrayList<Mat>();
            blurredlist.add(0, blurred);
            graylist.add(0, gray0);
            org.opencv.core.Core.mixChannels(blurredlist, graylist, fromto);
            gray0 = graylist.get(0);
            int threshold_level = 2;
            for(int l = 0; l < threshold_level; l++){
                if (l >= 0) {
                    // Canny's thresholds are 20 low and 30 high; the 3x3 dilation joins edge
                    // pixels separated by small gaps, so outlines are more likely to form closed
                    // contours.
                    Imgproc.Canny(gray0, gray, 20, 30);
                    // dilate canny output to remove potential
                    Imgproc.dilate(gray, gray, Mat.ones(new org.opencv.core.Size(3, 3), 0));
                } else {
                    int threshold=(l + 1) * 255 / threshold_level;
                    Imgproc.threshold(gray0, gray, threshold, 255, 3);
                }
                // Find contours and store them in a list
                Imgproc.findContours(gray, contours, new Mat(), 1, 2);

                // Test contours
                MatOfPoint2f approx = new MatOfPoint2f();

                MatOfPoint2f matofPoint2f = new MatOfPoint2f();
                MatOfPoint findSquare = new MatOfPoint();
                for (int i = 0; i < contours.size(); i++) {
                    // approximate contour with accuracy proportional
                    // to the contour perimeter
                    contours.get(i).convertTo(matofPoint2f, CvType.CV_32FC2);
                    // The tolerance is 2% of the closed perimeter. Example: a 400×300 outline has
                    // perimeter 1400, so vertices within 28 px of a straight edge are dropped.
                    Imgproc.approxPolyDP(matofPoint2f, approx, Imgproc.arcLength(matofPoint2f, true) * 0.02, true);

                    approx.convertTo(findSquare, CvType.CV_32S);

                    // Note: absolute value of an area is used because
                    // area may be positive or negative - in accordance with the
                    // contour orientation
                    if (approx.rows() == 4 && Math.abs(Imgproc.contourArea(approx)) > 1000 && Imgproc.isContourConvex(findSquare)) {
                        // The angle at vertex j−1 is measured between its neighbors for j = 2, 3,
                        // 4, testing corners 1, 2 and 3. A maximum |cosine| below 0.3 means each
                        // tested angle lies between about 72.5° and 107.5°.
                        double maxcosine = 0;

                        Point[] list = approx.toArray();
                        for (int j = 2; j < 5; j++) {
                            double cosine = Math.abs(angle(list[j % 4], list[j - 2], list[j - 1]));
                            maxcosine = Math.max(maxcosine, cosine);
                        }

                        if (maxcosine < 0.3) {
                            MatOfPoint finalMatOfPoint = new MatOfPoint();
                            approx.convertTo(finalMatOfPoint, CvType.CV_32S);
                            squares.add(finalMatOfPoint);
                        }

                    }
                }
            }// end of loop threshold level;
        } // end of loop color channel;
        // get biggest square

        double maxarea = 0;
        double secmaxarea = 0;
        int maxareaidx = 0;

        // The strict comparison keeps the earliest contour among equal largest areas.
        for (int idx = 0; idx < squares.size(); idx++) {
            MatOfPoint temp = squares.get(idx);
            double contourarea = Math.abs(Imgproc.contourArea(temp));


            if (contourarea > maxarea) {
                maxarea = contourarea;
                maxareaidx = idx;
            }
        }

        for (int idx = 0; idx < squares.size(); idx++) {
            MatOfPoint temp = squares.get(idx);
            double contourarea = Imgproc.contourArea(temp);
            if (contourarea > secmaxarea && contourarea < maxarea)
                secmaxarea = contourarea;
        }

        // An empty list yields an empty MatOfPoint, which detectEdges treats as no detection.
        MatOfPoint largest_square = squares.isEmpty() ? new MatOfPoint() : squares.get(maxareaidx);
        return largest_square;
    }

    /**
     * Returns the cosine of the angle at pt0 between the vectors to pt1 and pt2. The 1e-10 keeps
     * the division finite when a vector has zero length. Example: pt0 (0,0), pt1 (1,0), pt2 (0,1)
     * gives 0; pt2 (1,1) gives 1/√2 ≈ 0.707.
     */
    public double angle(Point pt1, Point pt2, Point pt0) {
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * Utils.bitmapToMat produces an 8-bit four-channel Mat, and cvtColor reduces it to one gray
     * channel.
     */
    private Mat getGrayMatFromBitmap(Bitmap image) {
        Mat src = new Mat();
        Utils.bitmapToMat(image, src);
        Mat gray = new Mat(new org.opencv.core.Size(src.rows(), src.cols()), CvType.CV_8UC1);
        // A bitmap's pixels are RGBA.
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGBA2GRAY);
        return gray;
    }
}
