package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ShortArray;

/**
 * The data of a parsed OBJ file, as {@link ObjParser} fills it.
 *
 * The positions, texture coordinates and normals are shared by the whole model; each group
 * holds its own vertices (index triples into these) and the indices of its primitives.
 */
public class ModelInfo {
    /** The model key */
    public String name;
    /** The path of the OBJ file */
    public String path;
    /** The material of the most recent usemtl command */
    public String material;
    /** The material libraries by name; a library named but not loaded yet is null */
    public ObjectMap<String, MaterialLib> libraries = new ObjectMap<>();
    /** The vertex positions, 3 floats each */
    public FloatArray positions = new FloatArray();
    /** The texture coordinates, 2 floats each (v flipped to the texture's orientation) */
    public FloatArray texcoords = new FloatArray();
    /** The vertex normals, 3 floats each */
    public FloatArray normals = new FloatArray();
    /** The groups, in file order */
    public Array<Group> groups = new Array<>();

    /**
     * A vertex of a group: indices into the positions, texture coordinates and normals.
     *
     * Two vertices are equal when their three indices are.
     */
    public static class Vertex {
        /** The position index, or -1 */
        public int pindex = -1;
        /** The texture coordinate index, or -1 */
        public int tindex = -1;
        /** The normal index, or -1 */
        public int nindex = -1;

        @Override
        public boolean equals(Object o) {
            // This also rejects null.
            if (!(o instanceof Vertex)) {
                return false;
            }
            Vertex v = (Vertex)o;
            return pindex == v.pindex && tindex == v.tindex && nindex == v.nindex;
        }

        @Override
        public int hashCode() {
            // It matches equals, so vertCache finds a vertex repeated across faces. For example,
            // (1,2,3) hashes to (31 + 2) * 31 + 3 = 1026. Indices of -1 and int overflow only
            // change the value and keep it consistent with equals.
            return (pindex * 31 + tindex) * 31 + nindex;
        }
    }

    /**
     * A part of a model drawn with one material and one primitive.
     */
    public static class Group {
        /** The object name, from the o command */
        public String object;
        /** The material name, "" if none */
        public String material = "";
        /** The smoothing group */
        public int index;
        /** The primitive: 0 for points (or none yet), 1 for lines, 4 for triangles */
        public int command;
        /** Whether a new command must start a new group */
        public boolean touched;
        /** The group names, from g commands */
        public Array<String> tags = new Array<>();
        /** The vertices of this group */
        public Array<Vertex> vertices = new Array<>();
        /** The index of each vertex in {@link #vertices} */
        public ObjectIntMap<Vertex> vertCache = new ObjectIntMap<>();
        /** The indices of the primitives into {@link #vertices} */
        public ShortArray indices = new ShortArray();
    }

    /**
     * Starts a new group and returns it.
     *
     * @return the new group
     */
    public Group acquireGroup() {
        // The group is added at once, so currentGroup returns it until the next one is acquired.
        Group group = new Group();
        groups.add(group);
        return group;
    }

    /**
     * Returns the last group, or null if there is none.
     *
     * @return the last group
     */
    public Group currentGroup() {
        // The last group added is the one later commands apply to.
        return groups.isEmpty() ? null : groups.peek();
    }

    /**
     * Returns a new vertex with all indices -1.
     *
     * @return a new vertex
     */
    public Vertex acquireVertex() {
        return new Vertex();
    }
}
