package com.github.javiersantos.appupdater.enums;

/** Stand-in for the app-updater library's choice of how long a snackbar-style notice stays. */
public enum Duration {
    NORMAL
}
