// Stand-in backend (see Backend): the picture hosts (/file/... on wwwimg*, anything on img.example).
// Every picture is a plain placeholder PNG of the requested size (maxWidth x maxHeight) with one
// solid shape whose colour tells the kind: product, frame, brochure page, marker, thermometer.
package standin.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class Pictures {

    static byte[] png(Req r) throws Exception {
        String kind = r.host.equals("img.example") && !r.name.equals("tagimage") ? "product" : r.name;
        int w = Math.max(1, Math.min(2000, r.integer(200, "maxWidth")));
        int h = Math.max(1, Math.min(2000, r.integer(200, "maxHeight")));
        if (kind.equals("media") || kind.equals("thumbnail")) {
            // brochure pages keep the page's aspect ratio inside the box
            double scale = Math.min(w / (double) Data.Media.PAGE_W, h / (double) Data.Media.PAGE_H);
            w = Math.max(1, (int) Math.round(Data.Media.PAGE_W * scale));
            h = Math.max(1, (int) Math.round(Data.Media.PAGE_H * scale));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        switch (kind) {
            case "frame": // an offer cut out of a page: orange rectangle
                g.setColor(new Color(0xF57C00));
                g.fillRect(0, 0, w, h);
                break;
            case "media":
            case "thumbnail": // brochure page: light blue sheet
                g.setColor(new Color(0x90CAF9));
                g.fillRect(0, 0, w, h);
                break;
            case "marker": // map marker: red triangle pointing down
                g.setColor(new Color(0xD32F2F));
                g.fillPolygon(new int[]{0, w, w / 2}, new int[]{0, 0, h}, 3);
                break;
            case "thermometer": // price thermometer: purple bar
                g.setColor(new Color(0x7B1FA2));
                g.fillRect(w / 3, 0, Math.max(1, w / 3), h);
                break;
            case "tagimage": // search advertisement tag: teal circle
                g.setColor(new Color(0x00897B));
                g.fillOval(0, 0, w, h);
                break;
            default: // product: green circle
                g.setColor(new Color(0x43A047));
                g.fillOval(w / 10, h / 10, w - w / 5, h - h / 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
