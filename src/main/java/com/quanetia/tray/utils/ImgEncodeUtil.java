/*
 * Writes a JPEG thumbnail of an image file; failures are logged, not thrown.
 */
package com.quanetia.tray.utils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片工具
 */
public class ImgEncodeUtil {
    private static final Logger log = LoggerFactory.getLogger(ImgEncodeUtil.class);

    private static final int THUMB_WIDTH = 120;

    /**
     * 生成缩略图（JPEG，宽度不超过 120 像素）
     */
    public static void createZoomImage(File original, File thumb) {
        try {
            BufferedImage src = ImageIO.read(original);
            // No reader for the format: nothing is written and nothing is logged.
            if (src == null) {
                return;
            }
            // Narrower images keep their size, while wider ones keep their aspect ratio, so
            // 1000x600 becomes 120x72; max keeps a very wide image above height 0.
            int width = Math.min(THUMB_WIDTH, src.getWidth());
            int height = Math.max(1, src.getHeight() * width / src.getWidth());
            BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.drawImage(src, 0, 0, width, height, null);
            g.dispose();
            ImageIO.write(dst, "jpg", thumb);
        } catch (Exception e) {
            log.error("create zoom image error", e);
        }
    }
}
