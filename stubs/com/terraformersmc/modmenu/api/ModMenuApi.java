// Stand-in for Mod Menu's ModMenuApi (not served by any registry here): the `modmenu` entrypoint.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {

    /** The factory of the screen that Mod Menu's config button opens. */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
