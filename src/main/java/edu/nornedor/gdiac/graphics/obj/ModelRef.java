package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.math.Matrix4;

/**
 * A model placed in the world: a {@link Model} with its model matrix, drawn by
 * {@link ObjPipeline#draw(ModelRef)}.
 */
public class ModelRef {
    /** The model */
    private final Model model;
    /** The model matrix */
    private final Matrix4 modelview;
    /** The normal matrix: the inverse transpose of the model matrix */
    private final Matrix4 normals;
    /** The material for the surfaces without one, or null for the pipeline's default */
    private Material material;

    /**
     * Creates a reference to the given model with (a copy of) the given model matrix.
     *
     * @param model     The model
     * @param modelview The model matrix (invertible)
     */
    public ModelRef(Model model, Matrix4 modelview) {
        this.model = model;
        // The matrix is copied, so later changes to the caller's matrix move neither this
        // reference nor its normal matrix.
        this.modelview = new Matrix4(modelview);
        // This is computed once, so the model matrix must be invertible. It keeps normals
        // perpendicular under non-uniform scale; for example, a scale of (2,1,1) scales normals by
        // (0.5,1,1).
        this.normals = new Matrix4(modelview).inv().tra();
    }

    /**
     * Returns the model.
     *
     * @return the model
     */
    public Model getModel() {
        return model;
    }

    /**
     * Returns the model matrix.
     *
     * @return the model matrix
     */
    public Matrix4 getModelView() {
        // This returns the stored matrix itself, and changing it does not update the normal
        // matrix.
        return modelview;
    }

    /**
     * Returns the normal matrix, the inverse transpose of the model matrix.
     *
     * @return the normal matrix
     */
    public Matrix4 getNormals() {
        return normals;
    }

    /**
     * Returns the material for the surfaces without one, or null for the pipeline's default.
     *
     * @return the material for the surfaces without one
     */
    public Material getMaterial() {
        return material;
    }

    /**
     * Sets the material for the surfaces without one, or null for the pipeline's default.
     *
     * @param material  The material for the surfaces without one
     */
    public void setMaterial(Material material) {
        this.material = material;
    }
}
