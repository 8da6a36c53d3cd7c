// Stand-in for Minecraft's client options (the game is not rebuilt here): the resource pack list,
// saved to options.txt in the game folder.
package net.minecraft.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

public class Options {

    public final List<String> f_92117_ = new ArrayList<>();

    public void m_92169_() {
        try {
            Files.writeString(
                    FMLPaths.GAMEDIR.get().resolve("options.txt"),
                    "resourcePacks:" + new Gson().toJson(f_92117_) + "\n"
            );
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
