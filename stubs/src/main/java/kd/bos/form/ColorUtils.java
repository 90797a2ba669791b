// Stand-in for the host platform: colours between hex text and java.awt.Color.
package kd.bos.form;

import java.awt.Color;

public class ColorUtils {
    public String toHexFromColor(Color color) {
        return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }

    public Color toColorFromString(String hex) {
        return Color.decode(hex);
    }
}
