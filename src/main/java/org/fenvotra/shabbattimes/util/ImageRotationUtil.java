/*
 * Reads a photo's EXIF orientation tag and produces upright, downscaled bitmaps from it.
 * getImageRotation only maps the tag to a text label. getImageRotated, getRotatedBitmap and
 * getRotatedThumbnail each scale the bitmap first, then rotate it for orientations 3, 6 and 8.
 * getImageRotated writes the result back over the source file, while the other two return it. Flip
 * orientations 2 and 4 leave the pixels unrotated in all three.
 */
package org.fenvotra.shabbattimes.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageRotationUtil {
    /**
     * get image file orientation
     * @param absolutePath
     * @return "90", "180" or "270" for rotations, "hor" or "vrt" for flips, otherwise "0"
     */
    public static String getImageRotation(String absolutePath) {
        // A missing orientation reads as 0. An unreadable file, or any orientation other than
        // 0, 1, 2, 3, 4, 6 or 8 (e.g. 5 or 7), ends in a RuntimeException.
        try {
            ExifInterface exif = new ExifInterface(absolutePath);

            // The tag is read as an int and compared as a string, with ORIENTATION_UNDEFINED (0)
            // as the default.
            String exifOrientation = String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
            if (exifOrientation.equals("8")) {
                return "90";
            } else if (exifOrientation.equals("3")) {
                return "180";
            } else if (exifOrientation.equals("6")) {
                return "270";
            } else if(exifOrientation.equals("2")){
                return "hor";
            } else if(exifOrientation.equals("4")){
                return "vrt";
            }else if (!exifOrientation.equals("1")) {
                if(!exifOrientation.equals("0")){
                    throw new RuntimeException("Illegal image orientation found orientation is " + exifOrientation);
                }
                return "0";
            }
            return "0";
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("Exif interface was not found");
    }

    /**
     * Downscales so the longer side is at most 1000 px, applies the EXIF rotation, and overwrites
     * the file at mPhotoPath with a quality-100 JPEG. Nothing is returned; only the file carries
     * the result, and a file that can't be read or written throws a RuntimeException.
     */
    public static void getImageRotated(String mPhotoPath, Bitmap image_bitmap) {
        float maxImageWidthOrHeight = Math.max(image_bitmap.getWidth(), image_bitmap.getHeight());
        // Example: a 4000x3000 bitmap gives 1000/4000 = 0.25, so 1000x750. An 800x600 bitmap gives
        // 1.25, which is clamped to 1, so small images are never enlarged.
        float scaleRatio = 1000f / maxImageWidthOrHeight;
        scaleRatio = scaleRatio > 1 ? 1 : scaleRatio;
        // The target keeps the source's aspect ratio, so extractThumbnail's center crop removes at
        // most the pixel lost when the int cast truncates.
        image_bitmap = ThumbnailUtils.extractThumbnail(image_bitmap, (int) (image_bitmap.getWidth() * scaleRatio),
                (int) (image_bitmap.getHeight() * scaleRatio));
        String rotationStr = null;

        try {
            final File photoFile = new File(mPhotoPath);
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            rotationStr = String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
            KLog.e("exif orientation " + rotationStr);
            Matrix matrix = new Matrix();

            // Rotation is applied after scaling, so a 90 degree turn swaps the sides: 1000x750
            // becomes 750x1000.
            if (rotationStr.equals("8")) {
                matrix.postRotate(-90);
            } else if (rotationStr.equals("3")) {
                matrix.postRotate(180);
            } else if (rotationStr.equals("6")) {
                matrix.postRotate(90);
            }
            // With an identity matrix (orientation 1, 0, 2, 4 and others), createBitmap only
            // copies the scaled bitmap.
            image_bitmap = Bitmap.createBitmap(image_bitmap, 0, 0, image_bitmap.getWidth(),
                    image_bitmap.getHeight(), matrix, true);

            // The stream targets the same path that was just read, overwriting the original photo.
            // try-with-resources closes it even if compress fails.
            try (FileOutputStream out = new FileOutputStream(new File(mPhotoPath))) {
                image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

        } catch (IOException e) {
            throw new RuntimeException("Image file could not be rewritten", e);
        }
        KLog.e("size " + image_bitmap.getWidth() + " " + image_bitmap.getHeight());
    }

    public static Bitmap getRotatedBitmap(String mPhotoPath, Bitmap image_bitmap) {
        float maxImageWidthOrHeight = Math.max(image_bitmap.getWidth(), image_bitmap.getHeight());
        float scaleRatio = 1000f / maxImageWidthOrHeight;
        scaleRatio = scaleRatio > 1 ? 1 : scaleRatio;
        image_bitmap = ThumbnailUtils.extractThumbnail(image_bitmap, (int) (image_bitmap.getWidth() * scaleRatio),
                (int) (image_bitmap.getHeight() * scaleRatio));
        String rotationStr = null;

        // If the EXIF read fails, the stack trace is printed and the scaled but unrotated bitmap
        // is returned.
        try {
            final File photoFile = new File(mPhotoPath);
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            rotationStr = String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
            KLog.e("exif orientation " + rotationStr);
            Matrix matrix = new Matrix();

            if (rotationStr.equals("8")) {
                matrix.postRotate(-90);
            } else if (rotationStr.equals("3")) {
                matrix.postRotate(180);
            } else if (rotationStr.equals("6")) {
                matrix.postRotate(90);
            }
            image_bitmap = Bitmap.createBitmap(image_bitmap, 0, 0, image_bitmap.getWidth(),
                    image_bitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        KLog.e("size " + image_bitmap.getWidth() + " " + image_bitmap.getHeight());
        return image_bitmap;
    }

    public static Bitmap getRotatedThumbnail(String mPhotoPath, Bitmap image_bitmap) {
        // This uses the shorter side, so the shorter edge is brought down to 200 px. Example:
        // 4000x3000 gives 200/3000, about 0.0667, so 266x200. Inputs whose shorter side is at most
        // 200 keep their size.
        float maxImageWidthOrHeight = Math.min(image_bitmap.getWidth(), image_bitmap.getHeight());
        float scaleRatio = 200f / maxImageWidthOrHeight;
        scaleRatio = scaleRatio > 1 ? 1 : scaleRatio;
        image_bitmap = ThumbnailUtils.extractThumbnail(image_bitmap, (int) (image_bitmap.getWidth() * scaleRatio),
                (int) (image_bitmap.getHeight() * scaleRatio));
        String rotationStr = null;

        try {
            final File photoFile = new File(mPhotoPath);
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            rotationStr = String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
            Matrix matrix = new Matrix();

            if (rotationStr.equals("8")) {
                matrix.postRotate(-90);
            } else if (rotationStr.equals("3")) {
                matrix.postRotate(180);
            } else if (rotationStr.equals("6")) {
                matrix.postRotate(90);
            }
            image_bitmap = Bitmap.createBitmap(image_bitmap, 0, 0, image_bitmap.getWidth(),
                    image_bitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return image_bitmap;
    }

    /**
     * A null bitmap, or a square one, counts as not horizontal.
     */
    public static boolean isImageHorizontal(Bitmap bitmap) {
        if(bitmap != null) {
            return bitmap.getWidth() > bitmap.getHeight();
        }
        return false;
    }
}
