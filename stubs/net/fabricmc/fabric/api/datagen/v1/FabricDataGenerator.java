// Stand-in for Fabric API's FabricDataGenerator; data generation is not rebuilt.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {

    /** A pack that providers are added to. */
    public static class Pack {
    }

    public Pack createPack() { return new Pack(); }
}
