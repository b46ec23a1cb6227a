package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Parsing OBJ and MTL files (paths resolve as plain files from assets/, so no backend runs) */
class ObjParserTest {
    /**
     * Resolves every path as a plain file against the working directory.
     */
    private final ObjParser parser = new ObjParser(FileHandle::new);

    @Test
    void parsesObjAndLibraryIntoCaches() {
        // True reads the mtllib libraries as well; false leaves the groups without them.
        ModelInfo info = parser.parseObj("examples/obj/cube.obj", true);
        // usemtl labels the group of the o line, then starts one for the next material
        assertEquals(2, info.groups.size);
        ModelInfo.Group front = info.groups.get(0), rest = info.groups.get(1);
        assertEquals("Cube", front.object);
        assertEquals("crate", front.material);
        assertEquals("paint", rest.material);
        // A quad becomes a triangle fan over its 4 vertices; vt 0 0 is stored with v flipped
        assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, front.indices.toArray());
        // The command is a GL primitive: 4 is GL_TRIANGLES and 1 is GL_LINES.
        assertEquals(4, front.command);
        assertEquals(20, rest.vertices.size);
        // The second float is the v of the first vt, stored as 1 - 0.
        assertEquals(1f, info.texcoords.get(1));

        MaterialLib lib = info.libraries.get("cube.mtl");
        MaterialInfo crate = lib.infos.get("crate"), paint = lib.infos.get("paint");
        assertEquals(1, crate.illum);
        assertEquals("examples/obj/crate.png", crate.map_Kd.path);
        assertEquals(TextureWrap.ClampToEdge, crate.map_Kd.wrapV);
        assertEquals(new Color(0.8f, 0.1f, 0.1f, 1), paint.Kd);
        // Ni follows Ns in the file and must not replace it
        assertEquals(40f, paint.Ns);

        assertSame(info, parser.getObj("examples/obj/cube.obj"));
        assertSame(lib, parser.getMtl("cube.mtl"));
        // Textures are cached under the name the MTL file wrote, not under the resolved path.
        assertSame(crate.map_Kd, parser.textures.get("crate.png"));
        // Clearing empties the OBJ, MTL and texture caches together.
        parser.clear();
        assertNull(parser.getObj("examples/obj/cube.obj"));
        assertNull(parser.getMtl("cube.mtl"));
        assertTrue(parser.textures.isEmpty());
    }

    @Test
    void parsesJsonWithFileAndTextureOverrides(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("other"));
        // Two mtllib lines, an l line, and a g line after the first face.
        Files.writeString(dir.resolve("m.obj"), "mtllib a.mtl\nmtllib b.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\n"
                + "usemtl m\nf 1 2 3\ng two\nf 1 2 3\nl 1 2 3\n");
        Files.writeString(dir.resolve("other/a.mtl"), "newmtl m\nmap_Kd t.png\nmap_Bump -bm 1 n.png\n");
        Files.writeString(dir.resolve("b.mtl"), "newmtl k\nbump -clamp on k.png\n");
        // a.mtl is read from another directory with its two maps renamed, one as a plain string
        // and one as an object; b.mtl gets no renames.
        String json = "{ model: { file: \"" + dir + "/m.obj\", mtls: { a.mtl: { file: \"" + dir
                + "/other/a.mtl\", textures: { t.png: x.png, n.png: { file: y.png } } }, b.mtl: { textures: {} } } } }";
        ModelInfo info = parser.parseJson(new JsonReader().parse(json).get("model"));

        assertSame(info, parser.getObj("model"));
        MaterialInfo m = info.libraries.get("a.mtl").infos.get("m");
        assertEquals(dir + "/other/a.mtl", info.libraries.get("a.mtl").path);
        // A renamed texture keeps the name from the JSON as it is, without the library's
        // directory.
        assertEquals("x.png", m.map_Kd.path);
        // map_Bump fills map_Kn, and its -bm option does not become the file name.
        assertEquals("y.png", m.map_Kn.path);
        // A library whose entry names no file comes from the OBJ file's directory, its maps beside it
        MaterialInfo.LightMap k = info.libraries.get("b.mtl").infos.get("k").map_Kn;
        assertEquals(dir + "/k.png", k.path);
        // "-clamp on" sets the wrap to ClampToEdge.
        assertEquals(TextureWrap.ClampToEdge, k.wrapU);
        // A g line after faces starts a group of its own, and so do lines: a strip of segments
        assertEquals(3, info.groups.size);
        assertEquals("two", info.groups.get(1).tags.first());
        assertEquals(1, info.groups.peek().command);
        // OBJ indices start at 1, so "l 1 2 3" becomes the segments 0-1 and 1-2.
        assertArrayEquals(new short[] { 0, 1, 1, 2 }, info.groups.peek().indices.toArray());
    }
}
