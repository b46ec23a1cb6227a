package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.utils.Disposable;

import edu.nornedor.gdiac.graphics.obj.ObjMesh;
import edu.nornedor.gdiac.graphics.shaders.ObjShader;

/**
 * The vertices and indices of a mesh on the GPU.
 *
 * Each vertex is 11 floats: position (3), normal (3), tangent (3) and texture coordinate (2),
 * bound to the attributes of {@link ObjShader} at its attribute offsets. A libGDX {@link Mesh}
 * holds the data (in a vertex array object when the context is GL30).
 */
public class VertexBuffer implements Disposable {
    /** The GPU data */
    private final Mesh mesh;
    /** The shader the attributes are bound to */
    private Shader shader;

    /**
     * Creates a buffer with a copy of the vertices and indices of the given mesh.
     *
     * @param source    The mesh to copy
     */
    public VertexBuffer(ObjMesh source) {
        // A static mesh sized to the source's vertex and index counts.
        mesh = new Mesh(true, source.vertexCount(), source.indexCount(),
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ObjShader.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.Normal, 3, ObjShader.NORMAL_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.Tangent, 3, ObjShader.TANGENT_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ObjShader.TEXCOORD_ATTRIBUTE));
        // The counts are floats, not vertices: 24 vertices of 11 floats are 264. The explicit
        // length excludes spare capacity in the backing array.
        mesh.setVertices(source.vertices.items, 0, source.vertexCount() * source.STRIDE);
        // Indices are shorts, so a mesh holds at most 65536 vertices.
        mesh.setIndices(source.indices.items, 0, source.indexCount());
    }

    /**
     * Attaches the shader whose attributes this buffer binds to.
     *
     * @param shader    The shader
     */
    public void attach(Shader shader) {
        this.shader = shader;
    }

    /**
     * Binds the vertices and indices to the attached shader.
     */
    public void bind() {
        // A shader must be attached first.
        mesh.bind(shader);
    }

    /**
     * Draws the indices of the bound buffer, as unsigned shorts.
     *
     * @param mode      The primitive (e.g. GL_TRIANGLES)
     * @param count     The number of indices
     * @param offset    The first index
     */
    public void draw(int mode, int count, int offset) {
        // libGDX takes offset before count, the reverse of this method. autoBind is false, so bind
        // must come before and unbind after.
        mesh.render(shader, mode, offset, count, false);
    }

    /**
     * Unbinds the vertices and indices from the attached shader.
     */
    public void unbind() {
        mesh.unbind(shader);
    }

    /**
     * Disposes the GPU data.
     */
    public void dispose() {
        mesh.dispose();
    }
}
