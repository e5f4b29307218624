package com.github.javiersantos.appupdater.enums;

/** Stand-in for the app-updater library's choice of where to look for a newer version. */
public enum UpdateFrom {
    GOOGLE_PLAY
}
