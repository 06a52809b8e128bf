/*
 * Supplies Mod Menu with a factory so this mod's config button opens the loadout list screen.
 */
package multikey.loadouts;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import multikey.loadouts.gui.LoadoutListScreen;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes in the parent screen, which this constructor reference hands to the new
        // screen.
        return LoadoutListScreen::new;
    }
}
