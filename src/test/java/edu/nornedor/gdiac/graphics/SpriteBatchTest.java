/*
 * Each test runs on the shared GL thread of GLTestApp, draws into the real framebuffer and reads
 * single pixels back. One test checks that nested node scissors intersect and that node colours
 * multiply down to children. The other checks that a scissor set in an earlier begin/end does not
 * clip a later begin, and that the batch's blend functions and equation take effect.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.GLTestApp;
import edu.nornedor.gdiac.scene2.Scene;
import edu.nornedor.gdiac.scene2.SceneNode;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.*;

/** Drawing through the sprite batch in a real window, read back with glReadPixels */
class SpriteBatchTest {
    /** Returns a white texture region */
    static TextureRegion white() {
        // Sampling a white texel returns the batch colour unchanged, so the tint alone decides the
        // drawn colour.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        return new TextureRegion(new Texture(pixmap));
    }

    /** Returns the colour of the window pixel (from the bottom left) as 0xRRGGBB */
    static int pixel(int x, int y) {
        ByteBuffer buffer = BufferUtils.newByteBuffer(4);
        // glReadPixels counts from the bottom left and writes four RGBA bytes.
        Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, buffer);
        // Masking with 0xff turns each signed byte into 0..255 before shifting; the fourth byte,
        // alpha, is left out.
        return (buffer.get(0) & 0xff) << 16 | (buffer.get(1) & 0xff) << 8 | (buffer.get(2) & 0xff);
    }

    @Test
    void sceneClipsAndTintsWhatChildrenDraw() {
        int[] pixels = GLTestApp.call(() -> {
            TextureRegion region = white();
            SceneNode box = new SceneNode(0, 0, 1280, 720) {
                @Override
                public void draw(SpriteBatch batch, Affine2 transform, Color tint) {
                    batch.setColor(tint);
                    batch.draw(region, getContentWidth(), getContentHeight(), transform);
                }
            };
            // Yellow (1,1,0) times the outer node's magenta (1,0,1) gives red (1,0,0), the
            // 0xff0000 expected below.
            box.setColor(new Color(Color.YELLOW));
            // outer clips to 100..300 of the world, inner to 200..400; the box fills inner
            SceneNode outer = new SceneNode(100, 100, 200, 200), inner = new SceneNode(100, 100, 200, 200);
            outer.setScissor();
            outer.setColor(new Color(Color.MAGENTA));
            inner.setScissor();
            inner.addChild(box);
            outer.addChild(inner);
            Scene scene = new Scene();
            scene.setSpriteBatch(new SpriteBatch());
            scene.addChild(outer);
            ScreenUtils.clear(0, 0, 0, 1);
            scene.render();
            // Only (250,250) lies in both clips, 200..300; 350 is past the outer clip, 150 is
            // before the inner one and y 500 is past both, so those stay black.
            return new int[] { pixel(250, 250), pixel(350, 350), pixel(150, 150), pixel(250, 500) };
        });
        assertArrayEquals(new int[] { 0xff0000, 0, 0, 0 }, pixels);
    }

    @Test
    void beginTakesTheCameraUnclippedAndTheBlendSettingsApply() {
        int[] pixels = GLTestApp.call(() -> {
            TextureRegion region = white();
            SpriteBatch batch = new SpriteBatch();
            OrthographicCamera camera = new OrthographicCamera();
            // A 128 by 72 world over the 1280 by 720 window makes one unit 10 pixels, so the
            // square at 10..20 covers pixels 100..200.
            camera.setToOrtho(false, 128, 72);
            Scissor scissor = new Scissor();
            // If this one-pixel scissor carried into the second begin, pixel (150,150) would stay
            // white.
            scissor.set(new Rectangle(0, 0, 1, 1), 0);
            ScreenUtils.clear(1, 1, 1, 1);
            batch.begin(camera);
            batch.setScissor(scissor);
            batch.end();

            batch.begin(camera);
            batch.setBlendSrcFunc(GL20.GL_ONE);
            batch.setBlendDstFunc(GL20.GL_ONE);
            // With both factors ONE, reverse subtract gives destination minus source: 1 - 0.4 =
            // 0.6, which is 153 or 0x99 per channel; the 0.5 alpha does not scale the colour.
            batch.setBlendEquation(GL20.GL_FUNC_REVERSE_SUBTRACT);
            batch.setColor(0.4f, 0.4f, 0.4f, 0.5f);
            batch.draw(region, 10, 10, 10, 10);
            batch.end();
            batch.setBlendEquation(GL20.GL_FUNC_ADD);
            return new int[] { pixel(150, 150), pixel(50, 50) };
        });
        // white less 0.4 (alpha aside) where drawn (100..200 pixels), white elsewhere
        assertArrayEquals(new int[] { 0x999999, 0xffffff }, pixels);
    }
}
