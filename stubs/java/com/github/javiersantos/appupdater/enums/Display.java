package com.github.javiersantos.appupdater.enums;

/** Stand-in for the app-updater library's choice of how to tell the user of a newer version. */
public enum Display {
    DIALOG
}
