package util;

import android.content.Context;

import app.dictionary.LanguageManager;

/**
 * Prepares the side menu's titles: MenuAdapter translates them through LanguageManager, so the
 * stored dictionary is loaded when none is in memory (for example after the process restarted).
 */
public abstract class MenuItems {

    public static void load(Context context) {
        LanguageManager languageManager = LanguageManager.getInstance();
        if (languageManager.getWords() == null || languageManager.getWords().isEmpty()) {
            languageManager.loadWords();
        }
    }
}
