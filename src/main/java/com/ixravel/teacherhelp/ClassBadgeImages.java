/*
 * Builds an image address for a class badge by joining a fixed base address with one file name
 * picked at random from a fixed list of logo files.
 */
package com.ixravel.teacherhelp;

import java.util.Random;

public class ClassBadgeImages {
    private static String BADGE_BASE_URL = "https://static.classapp.example/class-badge/images/";
    private static String[] LOGO_FILES = new String[]{"class_logo1.png", "class_logo2.png", "class_logo3.png", "class_logo4.png", "class_logo5.png", "class_logo6.png", "class_logo7.png", "class_logo8.png", "class_logo9.png", "class_logo10.png", "class_logo11.png", "class_logo12.png", "class_logo13.png", "class_logo14.png", "class_logo15.png", "class_logo16.png", "class_logo17.png", "class_logo18.png", "class_logo19.png", "class_logo20.png", "class_logo21.png", "class_logo22.png", "class_logo23.png", "class_logo24.png", "class_logo25.png", "class_logo26.png", "class_logo27.png", "class_logo28.png", "class_logo29.png", "class_logo30.png", "class_logo31.png", "class_logo32.png", "class_logo33.png", "class_logo34.png", "class_logo35.png", "class_logo36.png", "class_logo37.png", "class_logo38.png", "class_logo39.png", "class_logo40.png", "class_logo41.png", "class_logo42.png", "class_logo43.png", "class_logo44.png", "class_logo45.png", "class_logo46.png", "class_logo47.png", "class_logo48.png", "class_logo49.png", "class_logo50.png", "class_logo51.png", "class_logo52.png", "class_logo53.png", "class_logo54.png", "class_logo55.png", "class_logo56.png", "class_logo57.png", "class_logo58.png", "class_logo59.png", "class_logo60.png", "class_logo61.png", "class_logo62.png"};

    /**
     * Draws a 1-based position from 1 to the list length, then subtracts one to index the array,
     * so any listed file can be returned.
     */
    public static String getRandomBadgeUrl() {
        int index = randomInt(1, LOGO_FILES.length);
        return BADGE_BASE_URL + LOGO_FILES[index - 1];
    }

    private static int randomInt(int start, int end) {
        // With start 1 and end 62, nextInt(62) gives 0 to 61, the modulus by 62 leaves that
        // unchanged, and adding 1 gives 1 to 62. A new Random is created on each call.
        return new Random().nextInt(end) % (end - start + 1) + start;
    }

}
