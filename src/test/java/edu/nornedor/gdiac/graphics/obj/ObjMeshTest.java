/*
 * Runs one ObjMesh scenario: builds two vertices through both push forms, edits their attributes
 * and indices, then checks that transforms and offset arithmetic move positions only, that a copy
 * keeps its own data, and that bad arguments throw.
 */
package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Building and editing meshes */
class ObjMeshTest {
    @Test
    void buildsEditsAndTransformsMesh() {
        ObjMesh mesh = new ObjMesh();
        mesh.push(new Vector3(1, 0, 0), new Vector3(0, 0, 1), new Vector2(0.5f, 1));
        mesh.push(0, 1, 0);
        mesh.setTangent(0, 1, 0, 0);
        mesh.setNormal(1, Vector3.Y);
        mesh.setIndices(new short[] { 0, 1, 0 });
        assertEquals(2, mesh.vertexCount());
        assertEquals(3, mesh.indexCount());
        assertEquals(new Vector2(0.5f, 1), mesh.getTexCoord(0));
        assertEquals(Vector3.Y, mesh.getNormal(1));

        // Transforms and offsets move positions only
        ObjMesh copy = new ObjMesh(mesh);
        // Translating and then scaling by 2 sends (1,0,0) to 2*(1,0,0)+(1,2,3) = (3,2,3).
        mesh.transform(new Matrix4().translate(1, 2, 3).scl(2));
        assertEquals(new Vector3(3, 2, 3), mesh.getPosition(0));
        assertEquals(new Vector3(0, 0, 1), mesh.getNormal(0));
        assertEquals(new Vector3(1, 0, 0), mesh.getTangent(0));
        // (3,2,3) minus (1,2,3) is (2,0,0); halved it is (1,0,0), and adding (0,0,1) gives
        // (1,0,1).
        mesh.sub(1, 2, 3).div(2).add(new Vector3(0, 0, 1));
        assertEquals(new Vector3(1, 0, 1), mesh.getPosition(0));
        assertEquals(new Vector3(1, 0, 0), copy.getPosition(0));
        // Transforms one vertex, starting at index 1, so vertex 0 stays at (1,0,0).
        copy.transform(new Matrix4().translate(0, 0, 5), 1, 1);
        assertEquals(new Vector3(0, 1, 5), copy.getPosition(1));
        assertEquals(new Vector3(1, 0, 0), copy.getPosition(0));

        assertThrows(ArithmeticException.class, () -> mesh.div(0));
        // A range of two vertices starting at index 1 runs past the second and last vertex.
        assertThrows(IndexOutOfBoundsException.class, () -> mesh.transform(new Matrix4(), 1, 2));
        mesh.set(new float[11]);
        assertEquals(1, mesh.vertexCount());
        assertEquals(0, mesh.indexCount());
    }
}
