// Stand-in for mobile-ffmpeg (not served; Android-only native code): runs Debian's ffmpeg with the command's
// arguments, single-quoted ones kept whole, and returns its exit code.
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    public static int execute(String command) {
        List<String> arguments = new ArrayList<>(List.of("ffmpeg", "-nostdin"));
        // Only single quotes keep an argument whole here; mobile-ffmpeg's own parser also honours
        // double quotes.
        Matcher matcher = Pattern.compile("'([^']*)'|(\\S+)").matcher(command);
        while (matcher.find()) {
            arguments.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        try {
            return new ProcessBuilder(arguments).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (Exception e) {
            return 1;
        }
    }
}
