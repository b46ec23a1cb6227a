package edu.nornedor.gdiac.graphics.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;

import edu.nornedor.gdiac.GLTestApp;
import edu.nornedor.gdiac.graphics.obj.Model;
import edu.nornedor.gdiac.graphics.obj.ModelRef;
import edu.nornedor.gdiac.graphics.obj.ObjParser;
import edu.nornedor.gdiac.graphics.obj.ObjPipeline;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import static org.junit.jupiter.api.Assertions.*;

/** Rendering the example cube through ObjPipeline and ObjShader on a GL2 context */
class ObjShaderTest {
    @Test
    void rendersLitColouredAndTexturedModel() {
        rendersCube();
    }

    /**
     * Draws the example cube turned 60 degrees about y and scaled, lit from far ahead, and reads back the
     * centres of its two visible faces: lambertian 0.5 on the textured face, 0.866 on the painted
     * one (whose specular reflection points away from the view).
     */
    static void rendersCube() {
        GLTestApp.run(() -> {
            Model model = new Model(new ObjParser().parseObj("examples/obj/cube.obj", true));
            // Turning the cube 60 degrees about y takes the +z normal to (0.866, 0, 0.5) and the
            // -x normal to (-0.5, 0, 0.866).
            ModelRef cube = new ModelRef(model, new Matrix4().rotate(Vector3.Y, 60).scale(1.5f, 1.5f, 1.5f));
            PerspectiveCamera camera = new PerspectiveCamera(45, GLTestApp.WIDTH, GLTestApp.HEIGHT);
            camera.position.set(0, 0, 5);
            camera.lookAt(0, 0, 0);
            camera.update();
            ObjPipeline pipeline = new ObjPipeline();
            // A light this far away along z is close to the direction (0,0,1), so the lambertian
            // term is the z of each normal: 0.5 and 0.866.
            pipeline.setLightSource(0, 0, 1000);

            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            pipeline.begin(camera);
            pipeline.draw(cube);
            pipeline.end();
            // Checks for GL errors before any pixel is read.
            assertEquals(GL20.GL_NO_ERROR, Gdx.gl.glGetError());
            // 2D drawing after the pipeline binds its textures to unit 0
            IntBuffer unit = BufferUtils.newIntBuffer(16);
            // The active unit is checked after end(), since later 2D drawing relies on unit 0.
            Gdx.gl.glGetIntegerv(GL20.GL_ACTIVE_TEXTURE, unit);
            assertEquals(GL20.GL_TEXTURE0, unit.get(0));

            // Ka + lambertian * Kd * texture, with the texture #d09040 and Ka 0.1
            assertPixel(camera, cube.getModelView(), new Vector3(0, 0, 0.5f), 0.1f + 0.5f * 0xd0 / 255f,
                    0.1f + 0.5f * 0x90 / 255f, 0.1f + 0.5f * 0x40 / 255f);
            // Ka + lambertian * Kd
            assertPixel(camera, cube.getModelView(), new Vector3(-0.5f, 0, 0), 0.1f + 0.866f * 0.8f,
                    0.02f + 0.866f * 0.1f, 0.02f + 0.866f * 0.1f);
            assertEquals(TextureWrap.ClampToEdge,
                    model.getSurface(0).getMaterial().getDiffuseMap().getUWrap());

            // A ref's material draws the surfaces that have none: the cube without its library, all crate
            ModelRef bare = new ModelRef(new Model(new ObjParser().parseObj("examples/obj/cube.obj", false)), cube.getModelView());
            bare.setMaterial(model.getSurface(0).getMaterial());
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            pipeline.begin(camera);
            pipeline.draw(bare);
            pipeline.end();
            // The -x face now shows the crate texture at lambertian 0.866.
            assertPixel(camera, bare.getModelView(), new Vector3(-0.5f, 0, 0), 0.1f + 0.866f * 0xd0 / 255f,
                    0.1f + 0.866f * 0x90 / 255f, 0.1f + 0.866f * 0x40 / 255f);

            // A tint multiplies every material colour, and stays as it was set
            Color tint = new Color(0.5f, 1, 1, 1);
            // The tint's red of 0.5 scales the whole red sum, Ka included. Green and blue of 1
            // leave those channels as they were.
            pipeline.setColor(tint);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            pipeline.begin(camera);
            pipeline.draw(cube);
            pipeline.end();
            assertEquals(tint, pipeline.getColor());
            assertPixel(camera, cube.getModelView(), new Vector3(-0.5f, 0, 0), 0.5f * (0.1f + 0.866f * 0.8f),
                    0.02f + 0.866f * 0.1f, 0.02f + 0.866f * 0.1f);
            // Each model is disposed on its own, and the pipeline is disposed too.
            bare.getModel().dispose();
            pipeline.dispose();
            model.dispose();
        });
    }

    /** Asserts the colour at the screen position of the given model point */
    private static void assertPixel(PerspectiveCamera camera, Matrix4 transform, Vector3 point, float... rgb) {
        // mul changes point in place. project returns window coordinates with y up from the
        // bottom, the same origin glReadPixels uses.
        Vector3 screen = camera.project(point.mul(transform));
        ByteBuffer pixel = BufferUtils.newByteBuffer(4);
        Gdx.gl.glReadPixels((int)screen.x, (int)screen.y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixel);
        for (int ii = 0; ii < 3; ii++) {
            // A tolerance of 0.02 is about 5 of 255 levels, enough for byte rounding and the 0.866
            // approximation.
            assertEquals(rgb[ii], (pixel.get(ii) & 0xff) / 255f, 0.02f, "channel " + ii);
        }
    }
}
