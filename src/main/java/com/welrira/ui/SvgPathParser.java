/*
 * Converts an SVG path data string into an Android Path. The string is split twice, once into
 * argument groups between command letters and once into the letters themselves. The letters are
 * then walked in order, with the n-th letter paired with the n-th argument group. The current
 * point is kept in coordinateX and coordinateY so that absolute and relative commands can be
 * translated into Path calls. M, L, H, V, C, Q and Z are handled, while S, T and A throw.
 */
package com.welrira.ui;

import android.graphics.Path;

public final class SvgPathParser {
    public static Path parse(String path) {
        Path svgPath = new Path();
        path = path.trim();
        // Splitting on command letters leaves an empty entry before the first letter, so group n
        // belongs to the n-th command. Example: 'M1 2L3 4Z' gives '', '1 2' and '3 4'.
        String[] args = path.split("[mlhvcsqtazMLHVCSQTAZ]");
        // Every non-letter character is a split point, and the lookaround also splits between two
        // adjacent letters, so each token is either empty or a single command letter.
        String[] commands = path.split("[^mlhvcsqtazMLHVCSQTAZ]|(?<=[mlhvcsqtazMLHVCSQTAZ])(?=[mlhvcsqtazMLHVCSQTAZ])");
    
        float coordinateX = 0.0f;
        float coordinateY = 0.0f;
        int argPos = 0;
        for (final String cmd : commands) {
            if (cmd.length() <= 0)
                continue; // empty token
    
            // Incremented before the z check because a close command also owns an argument slot,
            // usually empty, and skipping it keeps the pairing aligned. Example: in 'M1 2ZM3 4'
            // the second M gets '3 4'.
            argPos++;
            char type = cmd.charAt(0);
    
            if (Character.toLowerCase(type) == 'z') {
                svgPath.close();
                continue;
            }
    
            // Arguments must be separated by a single comma or space; repeated separators leave
            // empty strings, on which Double.valueOf throws NumberFormatException.
            String[] argsForCmd = args[argPos].trim().split("[\\, ]");
            float[] floats = new float[argsForCmd.length];
            for (int i = 0; i < floats.length; i++) {
                floats[i] = Double.valueOf(argsForCmd[i]).floatValue();
            }
    
            switch(Character.toLowerCase(type)) {
            case 'm': // move to
                // An uppercase command uses zero as its base, and a lowercase one adds to the
                // tracked point. Example: at (10, 5), 'm2 3' moves to (12, 8).
                coordinateX = (type == 'M' ? 0.0f : coordinateX) + floats[0];
                coordinateY = (type == 'M' ? 0.0f : coordinateY) + floats[1];
                if (type == 'M') svgPath.moveTo(coordinateX, coordinateY);
                else svgPath.rMoveTo(floats[0], floats[1]);
    
                // Number pairs after the first in a move become lines, and an odd trailing number
                // is ignored.
                for (int i = 1; i < floats.length / 2; i++) {
                    coordinateX = (type == 'M' ? 0.0f : coordinateX) + floats[i * 2 + 0];
                    coordinateY = (type == 'M' ? 0.0f : coordinateY) + floats[i * 2 + 1];
                    if (type == 'M') svgPath.lineTo(coordinateX, coordinateY);
                    else svgPath.rLineTo(floats[i * 2 + 0], floats[i * 2 + 1]);
                }
            break;
            case 'l': // line to
                // Numbers are consumed in pairs, and a leftover odd number is dropped.
                for (int i = 0; i < floats.length / 2; i++) {
                    coordinateX = (type == 'L' ? 0.0f : coordinateX) + floats[i * 2 + 0];
                    coordinateY = (type == 'L' ? 0.0f : coordinateY) + floats[i * 2 + 1];
                    if (type == 'L') svgPath.lineTo(coordinateX, coordinateY);
                    else svgPath.rLineTo(floats[i * 2 + 0], floats[i * 2 + 1]);
                }
                break;
            case 'h': // horizontal line
                for (int i = 0; i < floats.length; i++) {
                    // Only x changes and the line keeps the tracked y, which is why the point is
                    // tracked even for absolute commands.
                    coordinateX = (type == 'H' ? 0.0f : coordinateX) + floats[i];
                    if (type == 'H') svgPath.lineTo(coordinateX, coordinateY);
                    else svgPath.rLineTo(floats[i], 0.0f);
                }
                break;
            case 'v': // vertical line
                for (int i = 0; i < floats.length; i++) {
                    coordinateY = (type == 'V' ? 0.0f : coordinateY) + floats[i];
                    if (type == 'V') svgPath.lineTo(coordinateX, coordinateY);
                    else svgPath.rLineTo(0.0f, floats[i]);
                }
                break;
            case 'c': // cubic bezier
                // Each curve takes six numbers. In the relative form the control points go
                // unchanged to rCubicTo as offsets from the start point, and only the end point
                // updates the tracked position.
                for (int i = 0; i < floats.length / 6; i++) {
                    float x1 = floats[i * 6 + 0];
                    float y1 = floats[i * 6 + 1];
                    float x2 = floats[i * 6 + 2];
                    float y2 = floats[i * 6 + 3];
                    coordinateX = (type == 'C' ? 0.0f : coordinateX) + floats[i * 6 + 4];
                    coordinateY = (type == 'C' ? 0.0f : coordinateY) + floats[i * 6 + 5];
                    if (type == 'C') svgPath.cubicTo(x1, y1, x2, y2, coordinateX, coordinateY);
                    else svgPath.rCubicTo(x1, y1, x2, y2, floats[i * 6 + 4], floats[i * 6 + 5]);
                }
                break;
            case 'q': // quadratic bezier
                for (int i = 0; i < floats.length / 4; i++) {
                    float x1 = floats[i * 4 + 0];
                    float y1 = floats[i * 4 + 1];
                    coordinateX = (type == 'Q' ? 0.0f : coordinateX) + floats[i * 4 + 2];
                    coordinateY = (type == 'Q' ? 0.0f : coordinateY) + floats[i * 4 + 3];
                    if (type == 'Q') svgPath.quadTo(x1, y1, coordinateX, coordinateY);
                    else svgPath.rQuadTo(x1, y1, floats[i * 4 + 2], floats[i * 4 + 3]);
                }
                break;
            // Any path that uses S, T or A makes parse throw a RuntimeException.
            case 's': // smooth cubic bezier
                throw new RuntimeException("Not supported, implement if you need");
            case 't': // smooth quadratic bezier
                throw new RuntimeException("Not supported, implement if you need");
            case 'a': // elliptical arc
                throw new RuntimeException("Not supported, implement if you need");
            }
        }
        // A blank string yields an empty Path, because every token is skipped.
        return svgPath;
    }
}
