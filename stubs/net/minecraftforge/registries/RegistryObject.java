// Stand-in for Forge's registry handle (Forge is not rebuilt here): what DeferredRegister hands back.
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
