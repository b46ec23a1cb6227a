package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

import edu.nornedor.gdiac.graphics.VertexBuffer;

/**
 * A 3D model made from a parsed OBJ file, drawn by {@link ObjPipeline}.
 *
 * It has a surface for each group of the file.
 */
public class Model implements Disposable {
    /** The surfaces, in group order */
    private final Array<Surface> surfaces = new Array<>();
    /** The materials made for the surfaces, one for each parsed material */
    private final ObjectMap<MaterialInfo, Material> materials = new ObjectMap<>();

    /**
     * A part of a model: a mesh on the GPU with its material.
     */
    public static class Surface {
        /** The mesh */
        private final ObjMesh mesh;
        /** The mesh on the GPU */
        private final VertexBuffer buffer;
        /** The material, or null */
        private final Material material;

        /**
         * The vertex buffer is made from the mesh here, so a surface is built on the GL thread.
         * Model.dispose frees the buffer.
         */
        private Surface(ObjMesh mesh, Material material) {
            this.mesh = mesh;
            this.buffer = new VertexBuffer(mesh);
            this.material = material;
        }

        /**
         * Returns the mesh of this surface.
         *
         * @return the mesh of this surface
         */
        public ObjMesh getMesh() {
            return mesh;
        }

        /**
         * Returns the vertex buffer of this surface.
         *
         * @return the vertex buffer of this surface
         */
        public VertexBuffer getBuffer() {
            return buffer;
        }

        /**
         * Returns the material of this surface, or null if it has none.
         *
         * @return the material of this surface
         */
        public Material getMaterial() {
            return material;
        }
    }

    /**
     * Creates a model from the given parsed data, on the GL thread.
     *
     * Each group becomes a surface: a mesh of its vertices (with tangents computed from the
     * texture coordinates), its indices and command, and the material of its name in the
     * model's libraries, with the maps loaded as textures.
     *
     * @param info  The parsed model
     */
    public Model(ModelInfo info) {
        // These are the backing arrays of the shared data. Each vertex index is scaled by its
        // stride into them; for example, pindex 2 reads pos[6], pos[7] and pos[8].
        float[] pos = info.positions.items;
        float[] nor = info.normals.items;
        float[] tex = info.texcoords.items;
        for (ModelInfo.Group group : info.groups) {
            ObjMesh mesh = new ObjMesh();
            for (ModelInfo.Vertex v : group.vertices) {
                // Vertex ii of the mesh is vertex ii of the group, so the group's indices carry
                // over unchanged.
                int ii = mesh.vertexCount();
                mesh.push(pos[3 * v.pindex], pos[3 * v.pindex + 1], pos[3 * v.pindex + 2]);
                // An index of -1 means the file gave no normal or texture coordinate, and nothing
                // is set for that attribute.
                if (v.nindex != -1) {
                    mesh.setNormal(ii, nor[3 * v.nindex], nor[3 * v.nindex + 1], nor[3 * v.nindex + 2]);
                }
                if (v.tindex != -1) {
                    mesh.setTexCoord(ii, tex[2 * v.tindex], tex[2 * v.tindex + 1]);
                }
            }
            mesh.indices.addAll(group.indices);
            mesh.command = group.command;
            // This needs the normals, texture coordinates, indices and command already in the
            // mesh.
            computeTangents(mesh);

            MaterialInfo mtl = null;
            // If several libraries define the name, the last one iterated wins, and ObjectMap does
            // not iterate in insertion order. Null entries are libraries not loaded yet.
            for (MaterialLib lib : info.libraries.values()) {
                if (lib != null && lib.infos.containsKey(group.material)) {
                    mtl = lib.infos.get(group.material);
                }
            }
            Material material = null;
            if (mtl != null) {
                // There is one Material per MaterialInfo, shared by every surface that uses it, so
                // dispose frees each material only once.
                material = materials.get(mtl);
                if (material == null) {
                    material = new Material(mtl);
                    materials.put(mtl, material);
                }
            }
            surfaces.add(new Surface(mesh, material));
        }
    }

    /**
     * Sets the tangent of each vertex: along the texture u axis of its triangles, perpendicular to
     * its normal, or any perpendicular to its normal if the texture coordinates give none.
     */
    private static void computeTangents(ObjMesh mesh) {
        Vector3 p = new Vector3(), e1 = new Vector3(), e2 = new Vector3(), t = new Vector3(), n = new Vector3();
        Vector2 uv = new Vector2(), d1 = new Vector2(), d2 = new Vector2();
        short[] idx = mesh.indices.items;
        // Only triangle lists get tangents from texture coordinates, and trailing indices short of
        // a triple are skipped. Other primitives go straight to the fallback below.
        for (int ii = 0; mesh.command == GL20.GL_TRIANGLES && ii + 2 < mesh.indices.size; ii += 3) {
            mesh.getPosition(idx[ii], p);
            mesh.getTexCoord(idx[ii], uv);
            mesh.getPosition(idx[ii + 1], e1).sub(p);
            mesh.getPosition(idx[ii + 2], e2).sub(p);
            mesh.getTexCoord(idx[ii + 1], d1).sub(uv);
            mesh.getTexCoord(idx[ii + 2], d2).sub(uv);
            // This is the determinant of the two uv edges. It is zero when the three texture
            // coordinates are collinear or equal, and such a triangle adds nothing.
            float r = d1.x * d2.y - d2.x * d1.y;
            // For example, e1 = (1,0,0) with d1 = (1,0) and e2 = (0,1,0) with d2 = (0,1) give r =
            // 1 and t = (1,0,0).
            if (r != 0) {
                // The direction of increasing u on the triangle, summed at each of its corners
                t.set(e1).scl(d2.y).mulAdd(e2, -d1.y).scl(1 / r);
                for (int jj = ii; jj < ii + 3; jj++) {
                    // Here n is only scratch. A vertex shared by several triangles sums the
                    // tangents of all of them.
                    mesh.setTangent(idx[jj], mesh.getTangent(idx[jj], n).add(t));
                }
            }
        }
        for (int ii = 0; ii < mesh.vertexCount(); ii++) {
            mesh.getNormal(ii, n);
            // This removes the part of t along the normal, which leaves t perpendicular only if
            // the normal has unit length.
            mesh.getTangent(ii, t).mulAdd(n, -n.dot(t));
            // t is zero when no triangle gave a tangent or the sum was parallel to the normal.
            if (t.isZero()) {
                // The code crosses with Y when the normal is nearly along X, so the result stays
                // well away from zero. For example, n = (0,0,1) gives X × n = (0,-1,0).
                t.set(Math.abs(n.x) < 0.9f ? Vector3.X : Vector3.Y).crs(n);
            }
            mesh.setTangent(ii, t.nor());
        }
    }

    /**
     * Returns the surfaces of this model.
     *
     * @return the surfaces of this model
     */
    public Array<Surface> getSurfaces() {
        return surfaces;
    }

    /**
     * Returns the surface at the given index.
     *
     * @param index The surface index
     *
     * @return the surface at the given index
     */
    public Surface getSurface(int index) {
        return surfaces.get(index);
    }

    /**
     * Disposes the vertex buffers and the textures of this model.
     */
    public void dispose() {
        for (Surface surface : surfaces) {
            surface.buffer.dispose();
        }
        // Textures are freed per material and not per surface, since surfaces share materials.
        for (Material material : materials.values()) {
            material.dispose();
        }
    }
}
