package edu.nornedor.gdiac.examples;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.graphics.obj.Model;
import edu.nornedor.gdiac.graphics.obj.ModelInfo;
import edu.nornedor.gdiac.graphics.obj.ModelRef;
import edu.nornedor.gdiac.graphics.obj.ObjParser;
import edu.nornedor.gdiac.graphics.obj.ObjPipeline;

/**
 * Shows an OBJ model: a cube parsed with its material library, one face textured and the others
 * painted, lit by a point light through an {@link ObjPipeline} and seen by a perspective camera.
 */
public class ObjExample extends ApplicationAdapter {
    private PerspectiveCamera camera;
    private ObjPipeline pipeline;
    private Model model;
    private ModelRef cube;

    @Override
    public void create() {
        ObjParser parser = new ObjParser();
        // The path is internal. Model copies what it needs from the parsed info.
        ModelInfo info = parser.parseObj("examples/obj/cube.obj", true);
        model = new Model(info);
        // Matrix4.rotate takes degrees.
        cube = new ModelRef(model, new Matrix4().rotate(Vector3.X, 25).rotate(Vector3.Y, 35));

        // A 45-degree field of view, with a viewport that matches the 1280x720 window.
        camera = new PerspectiveCamera(45, 1280, 720);
        camera.position.set(0, 0, 4);
        camera.lookAt(0, 0, 0);
        // The cube is 4 units from the camera, well inside the near and far planes.
        camera.near = 0.1f;
        camera.far = 100;
        // Without update the combined matrix would not reflect the new position and target.
        camera.update();

        pipeline = new ObjPipeline();
        pipeline.setLightSource(2, 3, 4);
    }

    @Override
    public void render() {
        // The depth buffer is cleared too, so the cube's faces are depth tested afresh each frame.
        ScreenUtils.clear(0.15f, 0.15f, 0.2f, 1, true);
        pipeline.begin(camera);
        pipeline.draw(cube);
        pipeline.end();
    }

    @Override
    public void dispose() {
        // The pipeline and model each own GPU resources and must be disposed on the GL thread.
        pipeline.dispose();
        model.dispose();
    }

    /** Opens the example in a 1280x720 window */
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("ObjExample");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new ObjExample(), config);
    }
}
