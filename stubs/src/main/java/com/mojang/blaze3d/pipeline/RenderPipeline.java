// Stand-in for Blaze3D's RenderPipeline: a named drawing mode.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
