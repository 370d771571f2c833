package com.telvevo.sos;

import android.content.Context;
import android.graphics.Typeface;

public class GameColors {

    private static Typeface font;

    // The game's text uses one of the system's typefaces; no font file ships with the app.
    public static void Initialize()
    {
        font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }

    /**
     * Creates the typeface on first call; every later caller gets the same instance.
     */
    public static Typeface GetFont(Context context)
    {
        if (font == null)
            Initialize();
        return font;
    }
}
