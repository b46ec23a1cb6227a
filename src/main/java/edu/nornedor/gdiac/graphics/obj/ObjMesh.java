package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

/** A mesh class upon which to build OBJ files. */
public class ObjMesh {

    /** Vertex Data: |x|y|z|nx|ny|nz|tx|ty|tz|u|v| */
    public final int STRIDE = 11;

    /** An array of vertices for this mesh */
    public FloatArray vertices;
    /** An array of indices for this mesh */
    public ShortArray indices;
    /** The command to render this mesh */
    public int command;
    /** To be reused for Vector3 operations */
    Vector3 temp1 = new Vector3();

    /**
     * Creates a mesh with an empty vertex array
     */
    public ObjMesh() {
        vertices = new FloatArray();
        indices  = new ShortArray();
        // Every constructor starts with triangles as the draw command.
        command  = GL20.GL_TRIANGLES;
    }

    /**
     * Creates a mesh with the list of vertices.
     *
     * All values are assumed to be in the array in the format
     * |x|y|z|nx|ny|nz|tx|ty|tz|u|v|
     *
     * @param vertices a list of vertices
     */
    public ObjMesh(float[] vertices) {
        this.vertices = new FloatArray(vertices);
        this.indices = new ShortArray();
        command  = GL20.GL_TRIANGLES;
    }

    /**
     * Creates a mesh a subset of the given vertex array
     *
     * All values are assumed to be in the array in the format
     * |x|y|z|nx|ny|nz|tx|ty|tz|u|v|
     *
     * @param vertices a list of vertices
     * @param voffset the first active value of the vertex array
     * @param vlength the number of active values
     */
    public ObjMesh(float[] vertices, int voffset, int vlength) {
        // The array is presized to vlength so the following addAll does not grow it.
        this.vertices = new FloatArray(vlength);
        this.vertices.addAll(vertices, voffset, vlength);
        this.indices = new ShortArray();
        command  = GL20.GL_TRIANGLES;
    }

    /**
     * Creates a mesh with the list of vertices and indices.
     *
     * All values are assumed to be in the array in the format
     * |x|y|z|nx|ny|nz|tx|ty|tz|u|v|
     *
     * @param vertices a list of vertices
     *
     * @param indices a list of indices
     */
    public ObjMesh(float[] vertices, short[] indices) {
        this.vertices = new FloatArray(vertices);
        this.indices = new ShortArray(indices);
        command  = GL20.GL_TRIANGLES;
    }

    /**
     * Creates a copy of the given mesh
     *
     * @param mesh the mesh to copy
     */
    public ObjMesh(ObjMesh mesh) {
        // The arrays are fresh, so later edits to either mesh do not affect the other. The command
        // is reset to triangles rather than copied from mesh.
        this.vertices = new FloatArray();
        this.indices = new ShortArray();
        this.vertices.addAll(mesh.vertices);
        this.indices.addAll(mesh.indices);
        command  = GL20.GL_TRIANGLES;
    }

    /** Sets the vertices to be a copy of the given array */
    public ObjMesh set(float[] vertices) {
        this.vertices.clear();
        this.vertices.addAll(vertices);
        // The old indices are cleared so that none of them refer to vertices that have been
        // replaced. The draw command is left as it was.
        this.indices.clear();
        return this;
    }

    /** Sets the vertices to correspond to a subset of the given array */
    public ObjMesh set(float[] vertices, int voffset, int vlength) {
        this.vertices.clear();
        // This copies vlength floats starting at voffset. Both are counted in floats, not
        // vertices, so a whole vertex needs a multiple of STRIDE.
        this.vertices.addAll(vertices, voffset, vlength);
        this.indices.clear();
        return this;
    }

    /** Sets the vertices and indices to be a copy of the given mesh */
    public ObjMesh set(ObjMesh mesh) {
        // Vertices and indices are copied from mesh, but command keeps this mesh's current value.
        this.vertices.clear();
        this.vertices.addAll(mesh.vertices);
        this.indices.clear();
        this.indices.addAll(mesh.indices);
        return this;
    }

    /** Sets the indices to be a copy of the given array */
    public ObjMesh setIndices(short[] indices) {
        // Only the indices change. Vertices stay, so the new indices must lie below vertexCount().
        this.indices.clear();
        this.indices.addAll(indices);
        return this;
    }

    /** Sets the indices to correspond to a subset of the given indices array */
    public ObjMesh setIndices(short[] indices, int ioffset, int ilength) {
        this.indices.clear();
        this.indices.addAll(indices, ioffset, ilength);
        return this;
    }

    /** Sets the vertex and index sizes to be 0 */
    public void clear() {
        // The sizes drop to zero and the backing arrays keep their capacity.
        this.vertices.clear();
        this.indices.clear();
    }

    /** Returns the vertex count */
    public int vertexCount() {
        // Integer division drops a trailing partial vertex. For example, 25 floats gives 2
        // vertices.
        return vertices.size/STRIDE;
    }

    /** Returns the index count */
    public int indexCount() {
        return indices.size;
    }

    /** Returns the x position of the ith vertex */
    public float getPositionX(int idx) {
        // This reads the backing array without checking it against size. Callers must keep idx
        // below vertexCount(), or the read may return stale floats past size or throw.
        return vertices.items[idx*STRIDE];
    }

    /** Returns the y position of the ith vertex */
    public float getPositionY(int idx) {
        return vertices.items[idx*STRIDE+1];
    }

    /** Returns the z position of the ith vertex */
    public float getPositionZ(int idx) {
        return vertices.items[idx*STRIDE+2];
    }

    /** Returns the position of the ith vertex */
    public Vector3 getPosition(int idx) {
        int pos = idx*STRIDE;
        return new Vector3(vertices.items[pos],vertices.items[pos+1],vertices.items[pos+2]);
    }

    /** Returns the position of the ith vertex */
    public Vector3 getPosition(int idx, Vector3 v) {
        int pos = idx*STRIDE;
        // A null v makes this behave like getPosition(idx) and allocate a new vector. Otherwise v
        // is filled and returned.
        if (v == null) {
            return new Vector3(vertices.items[pos],vertices.items[pos+1],vertices.items[pos+2]);
        } else {
            v.set(vertices.items[pos],vertices.items[pos+1],vertices.items[pos+2]);
            return v;
        }
    }

    /** Sets the position of the ith vertex */
    public void setPosition(int idx, Vector3 v) {
        setPosition(idx,v.x,v.y,v.z);
    }

    /** Sets the position of the ith vertex */
    public void setPosition(int idx, float x, float y, float z) {
        int pos = idx*STRIDE;
        vertices.items[pos] = x;
        vertices.items[pos+1] = y;
        vertices.items[pos+2] = z;
    }

    /** Returns the x normal of the ith vertex */
    public float getNormalX(int idx) {
        return vertices.items[idx*STRIDE+3];
    }

    /** Returns the y normal of the ith vertex */
    public float getNormalY(int idx) {
        return vertices.items[idx*STRIDE+4];
    }

    /** Returns the z normal of the ith vertex */
    public float getNormalZ(int idx) {
        return vertices.items[idx*STRIDE+5];
    }

    /** Returns the normal of the ith vertex */
    public Vector3 getNormal(int idx) {
        int pos = idx*STRIDE;
        return new Vector3(vertices.items[pos+3],vertices.items[pos+4],vertices.items[pos+5]);
    }

    /** Returns the normal of the ith vertex */
    public Vector3 getNormal(int idx, Vector3 v) {
        int pos = idx*STRIDE;
        if (v == null) {
            return new Vector3(vertices.items[pos+3],vertices.items[pos+4],vertices.items[pos+5]);
        } else {
            v.set(vertices.items[pos+3],vertices.items[pos+4],vertices.items[pos+5]);
            return v;
        }
    }

    /** Sets the normal of the ith vertex */
    public void setNormal(int idx, Vector3 v) {
        setNormal(idx,v.x,v.y,v.z);
    }

    /** Sets the normal of the ith vertex */
    public void setNormal(int idx, float x, float y, float z) {
        int pos = idx*STRIDE;
        vertices.items[pos+3] = x;
        vertices.items[pos+4] = y;
        vertices.items[pos+5] = z;
    }


    /** Returns the x tangent of the ith vertex */
    public float getTangentX(int idx) {
        return vertices.items[idx*STRIDE+6];
    }

    /** Returns the y tangent of the ith vertex */
    public float getTangentY(int idx) {
        return vertices.items[idx*STRIDE+7];
    }

    /** Returns the z tangent of the ith vertex */
    public float getTangentZ(int idx) {
        return vertices.items[idx*STRIDE+8];
    }

    /** Returns the tangent of the ith vertex */
    public Vector3 getTangent(int idx) {
        int pos = idx*STRIDE;
        return new Vector3(vertices.items[pos+6],vertices.items[pos+7],vertices.items[pos+8]);
    }

    /** Returns the tangent of the ith vertex */
    public Vector3 getTangent(int idx, Vector3 v) {
        int pos = idx*STRIDE;
        if (v == null) {
            return new Vector3(vertices.items[pos+6],vertices.items[pos+7],vertices.items[pos+8]);
        } else {
            v.set(vertices.items[pos+6],vertices.items[pos+7],vertices.items[pos+8]);
            return v;
        }
    }

    /** Sets the tangent of the ith vertex */
    public void setTangent(int idx, Vector3 v) {
        setTangent(idx,v.x,v.y,v.z);
    }

    /** Sets the tangent of the ith vertex */
    public void setTangent(int idx, float x, float y, float z) {
        int pos = idx*STRIDE;
        vertices.items[pos+6] = x;
        vertices.items[pos+7] = y;
        vertices.items[pos+8] = z;
    }


    /** Returns the x texture coordinate of the ith vertex */
    public float getTexCoordX(int idx) {
        return vertices.items[idx*STRIDE+9];
    }

    /** Returns the y texture coordinate of the ith vertex */
    public float getTexCoordY(int idx) {
        return vertices.items[idx*STRIDE+10];
    }

    /** Returns the texture coordinate of the ith vertex */
    public Vector2 getTexCoord(int idx) {
        int pos = idx*STRIDE;
        return new Vector2(vertices.items[pos+9],vertices.items[pos+10]);
    }

    /** Returns the texture coordinate of the ith vertex */
    public Vector2 getTexCoord(int idx, Vector2 v) {
        int pos = idx*STRIDE;
        if (v == null) {
            return new Vector2(vertices.items[pos+9],vertices.items[pos+10]);
        } else {
            v.set(vertices.items[pos+9],vertices.items[pos+10]);
            return v;
        }
    }

    /** Sets the texcoord of the ith vertex */
    public void setTexCoord(int idx, Vector2 v) {
        setTexCoord(idx,v.x,v.y);
    }

    /** Sets the texcoord of the ith vertex */
    public void setTexCoord(int idx, float x, float y) {
        int pos = idx*STRIDE;
        vertices.items[pos+9] = x;
        vertices.items[pos+10] = y;
    }



    /** A cache for reusing Vector3 objects */
    private Vector3 vectorCache = new Vector3();

    /** Scales this mesh by the factor scale */
    public ObjMesh scl(float scale) {
        // Only positions at offsets 0 to 2 are scaled. Normals and tangents keep their values,
        // which matters after a non-uniform scale.
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] *= scale;
            vertices.items[ii+1] *= scale;
            vertices.items[ii+2] *= scale;
        }
        return this;
    }

    /** Scales this mesh by the each dimension individually */
    public ObjMesh scl(Vector3 scale) {
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] *= scale.x;
            vertices.items[ii+1] *= scale.y;
            vertices.items[ii+2] *= scale.z;
        }
        return this;
    }

    /** Divides this mesh by the factor scale */
    public ObjMesh div(float scale) {
        // This is an exact zero test. A zero scale is rejected because 1/0 would write infinities
        // into every position.
        if (scale == 0) {
            throw new ArithmeticException("Divided by zero operation cannot possible");
        }
        return scl(1.0f/scale);
    }

    /** Divides this mesh by the each dimension individually */
    public ObjMesh div(Vector3 scale) {
        if(scale.x == 0 || scale.y == 0 || scale.z == 0) {
            throw new ArithmeticException("Divided by zero operation cannot possible");
        }
        // The reciprocals go into the shared temp1 so that scl does the multiply without
        // allocating.
        temp1.set(1.0f/scale.x, 1.0f/scale.y, 1.0f/scale.z);
        return scl(temp1);
    }

    /** Adds the factor offset to every coordinate in this mesh */
    public ObjMesh add(float offset) {
        // The same offset is added to x, y and z of every vertex. Other attributes are untouched.
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] += offset;
            vertices.items[ii+1] += offset;
            vertices.items[ii+2] += offset;
        }
        return this;
    }

    /** Adds the factor offset to every coordinate in this mesh */
    public ObjMesh add(Vector3 offset) {
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] += offset.x;
            vertices.items[ii+1] += offset.y;
            vertices.items[ii+2] += offset.z;
        }
        return this;
    }

    /** Adds the factor offset to every coordinate in this mesh */
    public ObjMesh add(float x, float y, float z) {
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] += x;
            vertices.items[ii+1] += y;
            vertices.items[ii+2] += z;
        }
        return this;
    }

    /** Subtracts the factor offset from every coordinate in this mesh */
    public ObjMesh sub(float offset) {
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] -= offset;
            vertices.items[ii+1] -= offset;
            vertices.items[ii+2] -= offset;
        }
        return this;
    }

    /** Subtracts the factor offset from every coordinate in this mesh */
    public ObjMesh sub(Vector3 offset) {
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] -= offset.x;
            vertices.items[ii+1] -= offset.y;
            vertices.items[ii+2] -= offset.z;
        }
        return this;
    }

    /** Subtracts the factor offset from each component in this mesh */
    public ObjMesh sub(float x, float y, float z) {
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            vertices.items[ii  ] -= x;
            vertices.items[ii+1] -= y;
            vertices.items[ii+2] -= z;
        }
        return this;
    }

    /** Transforms this mesh by the given matrix */
    public ObjMesh transform(Matrix4 matrix) {
        for(int ii = 0; ii < vertices.size; ii += STRIDE) {
            // Vector3.mul(Matrix4) treats the point as having w = 1, so translation in the matrix
            // applies. Normals and tangents at offsets 3 to 8 are not transformed.
            vectorCache.set(vertices.items[ii], vertices.items[ii+1], vertices.items[ii+2]);
            vectorCache.mul(matrix);
            vertices.items[ii  ] = vectorCache.x;
            vertices.items[ii+1] = vectorCache.y;
            vertices.items[ii+2] = vectorCache.z;
        }
        return this;
    }

    /** Transforms a subset of this mesh by the given matrix */
    public ObjMesh transform(Matrix4 matrix, int offset, int count) {
        // Only the upper end is checked. For example, offset 2 with count 3 touches floats 22
        // through 54 and needs vertexCount() of at least 5.
        if (offset+count > vertexCount()) {
            throw new IndexOutOfBoundsException("offset+count exceeds number of vertices");
        }
        // The loop walks whole vertices, starting at float offset*STRIDE and stepping by STRIDE,
        // so only offsets 0 to 2 of each vertex change.
        for(int ii = offset*STRIDE; ii < (offset+count)*STRIDE; ii += STRIDE) {
            vectorCache.set(vertices.items[ii],vertices.items[ii+1],vertices.items[ii+2]);
            vectorCache.mul(matrix);
            vertices.items[ii  ] = vectorCache.x;
            vertices.items[ii+1] = vectorCache.y;
            vertices.items[ii+2] = vectorCache.z;
        }
        return this;
    }

    /**
     * Adds the position coordinates as a vertex to the end of this mesh.
     *
     * All other coordinates will be set to 0.
     *
     * @param position the position to append
     */
    public void push(Vector3 position) {
        push(position.x,position.y,position.z);
    }

    /**
     * Adds the coordinates as a vertex to the end of this mesh.
     *
     * All other coordinates will be set to 0.
     */
    public void push(float x, float y, float z) {
        // ensureCapacity reserves room for STRIDE more floats past size, so the eleven direct
        // writes into items below stay in bounds. They bypass add, so size is only bumped at the
        // end, and the new vertex is not counted until then.
        vertices.ensureCapacity(STRIDE);
        int idx = vertices.size;
        vertices.items[idx++] = x;
        vertices.items[idx++] = y;
        vertices.items[idx++] = z;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        // This must follow the writes. vertexCount and every loop read size, so the vertex becomes
        // visible only after all eleven slots are filled.
        vertices.size += STRIDE;
    }

    /**
     * Adds the coordinates as a vertex to the end of this mesh.
     *
     * All other coordinates will be set to 0.
     *
     * @param position the position to append
     */
    public void push(Vector3 position, Vector3 normal) {
        push(position.x,position.y,position.z,normal.x,normal.y,normal.z);
    }


    /**
     * Adds the coordinates as a vertex to the end of this mesh.
     *
     * All other coordinates will be set to 0.
     */
    public void push(float x, float y, float z, float nx, float ny, float nz) {
        // The same pattern as the position-only push: reserve STRIDE floats, write straight into
        // items, then bump size.
        vertices.ensureCapacity(STRIDE);
        int idx = vertices.size;
        vertices.items[idx++] = x;
        vertices.items[idx++] = y;
        vertices.items[idx++] = z;
        vertices.items[idx++] = nx;
        vertices.items[idx++] = ny;
        vertices.items[idx++] = nz;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.size += STRIDE;
    }

    /**
     * Adds the coordinates as a vertex to the end of this mesh.
     *
     * All other coordinates will be set to 0.
     *
     * @param position the position to append
     */
    public void push(Vector3 position, Vector3 normal, Vector2 texcoord) {
        push(position.x,position.y,position.z,normal.x,normal.y,normal.z,texcoord.x,texcoord.y);
    }


    /**
     * Adds the coordinates as a vertex to the end of this mesh.
     *
     * All other coordinates will be set to 0.
     */
    public void push(float x, float y, float z, float nx, float ny, float nz, float u, float v) {
        // The last two arguments go to offsets 9 and 10, the u and v slots. The tangent slots 6 to
        // 8 are written as 0.
        vertices.ensureCapacity(STRIDE);
        int idx = vertices.size;
        vertices.items[idx++] = x;
        vertices.items[idx++] = y;
        vertices.items[idx++] = z;
        vertices.items[idx++] = nx;
        vertices.items[idx++] = ny;
        vertices.items[idx++] = nz;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = 0;
        vertices.items[idx++] = u;
        vertices.items[idx++] = v;
        vertices.size += STRIDE;
    }

}
