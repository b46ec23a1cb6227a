package edu.nornedor.gdiac.graphics.shaders;

import com.badlogic.gdx.Gdx;

import edu.nornedor.gdiac.GLTestApp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Rendering the example cube on a GL3 context (its own JVM, as GLTestApp starts once) */
class ObjShaderGL30Test {
    @BeforeAll
    static void startGL30() {
        // Asks for a GL3 context. This must come before any run, because the application starts
        // only once per JVM.
        GLTestApp.start(true);
    }

    @Test
    void rendersLitColouredAndTexturedModel() {
        assertNotNull(Gdx.gl30);
        // The same drawing and checks as on GL2.
        ObjShaderTest.rendersCube();
    }
}
