import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads resources whole and builds images from palette-indexed pixel data. A palette is a run of
 * RGB byte triples; pixel data holds one palette index byte per pixel, row by row.
 */
public final class ImageLoader {

    public static byte[] loadBytes(String path) throws IOException {
        InputStream in = path.getClass().getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Builds a width x height image from the pixels at pixelOffset, with colours from the
     * colourCount palette entries at paletteOffset. Pixels of index transparent stay clear.
     * transform is a Sprite transform code applied to the result.
     */
    public static Image createImage(int width, int height, int colourCount, byte[] pixels, byte[] palette,
                                    int pixelOffset, int transform, int paletteOffset, int transparent) {
        int[] colours = new int[colourCount];
        for (int i = 0; i < colourCount; i++) {
            int p = paletteOffset + i * 3;
            colours[i] = 0xFF000000 | (palette[p] & 0xFF) << 16 | (palette[p + 1] & 0xFF) << 8 | (palette[p + 2] & 0xFF);
        }
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++) {
            int index = pixels[pixelOffset + i] & 0xFF;
            rgb[i] = index == transparent ? 0 : colours[index];
        }
        Image image = Image.createRGBImage(rgb, width, height, true);
        return Image.createImage(image, 0, 0, width, height, transform);
    }
}
