package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import edu.nornedor.gdiac.graphics.GLDebug;
import edu.nornedor.gdiac.graphics.Shader;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.graphics.VertexBuffer;
import edu.nornedor.gdiac.graphics.shaders.ObjShader;

/**
 * A wrapper class around a shader that supports rendering OBJ models
 *
 * This class has several dedicated uniforms for managing data normally
 * associated with OBJ files (illumination, materials, textures). It is
 * extremely opinionated, and only intended to work with the
 * {@link edu.nornedor.gdiac.graphics.shaders.ObjShader} class.  Because of
 * this, it is not for general use.  Use a dedicated {@link Shader} if you
 * want to render 3D models outside of OBJ files.
 */
public class ObjPipeline implements Disposable {
	/** The OpenGL Context.  Still retrieved statically */
	private GL20 gl;
	/** The shader wrapped by this pipeline */
	private Shader shader;

	// Important Uniforms for the default ADS lighting model.
	/** The light source (world coordinates) */
	private Vector3 lightSource;
	/** The tint color for all materials */
	private Color   tintColor;
	/** The default material (e.g, if none is specified with the model) */
	private Material defaultMaterial;

	// Dedicated attributes for managing transformations and texturing
	/** The pipeline position of the camera projection */
	private int perspectivePos;
	/** The pipeline position of the model view matrix */
	private int modelMatrixPos;
	/** The pipeline position of the normal matrix */
	private int normalMatrixPos;

	// Managing the default ADS lighting model.
	/** The pipeline position of the light source uniform*/
	private int lightSourcePos;
	/** The pipeline position of the illum model uniform */
	private int illumPos;
	/** The pipeline position of the Ka uniform */
	private int KaPos;
	/** The pipeline position of the Kd uniform */
	private int KdPos;
	/** The pipeline position of the Ks uniform */
	private int KsPos;
	/** The pipeline position of the Ns uniform */
	private int NsPos;
	/** The pipeline position of the presence of Ka test uniform */
	private int hasKaPos;
	/** The pipeline position of the presence of Kd test uniform */
	private int hasKdPos;
	/** The pipeline position of the presence of Ks test uniform */
	private int hasKsPos;
	/** The pipeline position of the presence of Kn test uniform */
	private int hasKnPos;
	/** The pipeline position of the diffuse map uniform */
	private int mapKdPos;
	/** The pipeline position of the ambient map uniform */
	private int mapKaPos;
	/** The pipeline position of the specular map uniform */
	private int mapKsPos;
	/** The pipeline position of the bump map uniform */
	private int mapKnPos;

	/** Temp storage for any blank materials we need to create */
	private static Material BLANK = null;

	/**
	 * Creates a new pipeline with the default shader
	 */
	public ObjPipeline() {
		// The shader variant is chosen by whether a GL30 context exists. This matches the context
		// preference in the main constructor.
		this(ObjShader.createShader(Gdx.gl30 != null));
	}

	/**
	 * Creates a new pipeline with the given shader
	 *
	 * The shader must conform to the expected lighting model.  Otherwise, the
	 * constructor will fail.
	 *
	 * @param shader The shader wrapped by this pipeline
	 */
	public ObjPipeline(Shader shader) {
		this.shader = shader;
		// GL30 is preferred when available, and GL20 is the fallback. Only GL20 calls are made
		// through this field.
		gl = Gdx.gl30;
		if (gl == null) {
			gl = Gdx.gl20;
		}

		// Get the uniforms for the three matrices
	    perspectivePos = shader.getUniformLocation("u_perspective");
		// OpenGL also reports -1 for a uniform the GLSL compiler removed as unused. The shader
		// must therefore actually read every uniform checked here, or construction fails.
		if (perspectivePos == -1){
			throw new IllegalStateException("Shader missing perspective uniform");
		}

	    modelMatrixPos = shader.getUniformLocation("u_modelview");
		if (modelMatrixPos == -1){
			throw new IllegalStateException("Shader missing model matrix uniform");
		}

		normalMatrixPos = shader.getUniformLocation("u_normalmatrix");
		if (normalMatrixPos == -1){
			throw new IllegalStateException("Shader missing normal matrix uniform");
		}

		// Get the uniforms for the material and lighting
		illumPos = shader.getUniformLocation("u_illum");
		if (illumPos == -1){
			throw new IllegalStateException("Shader missing illum uniform");
		}

		KaPos = shader.getUniformLocation("u_Ka");
		if (KaPos == -1){
			throw new IllegalStateException("Shader missing ambient color uniform");
		}

		KdPos = shader.getUniformLocation("u_Kd");
		if (KdPos == -1){
			throw new IllegalStateException("Shader missing diffuse color uniform");
		}

		KsPos = shader.getUniformLocation("u_Ks");
		if (KsPos == -1){
			throw new IllegalStateException("Shader missing specular color uniform");
		}

		NsPos = shader.getUniformLocation("u_Ns");
		if (NsPos == -1){
			throw new IllegalStateException("Shader missing specular exponent uniform");
		}

		hasKaPos = shader.getUniformLocation("u_hasKa");
		if (hasKaPos == -1){
			throw new IllegalStateException("Shader missing ambient flag uniform");
		}

		mapKaPos = shader.getUniformLocation("u_mapKa");
		if (mapKaPos == -1){
			throw new IllegalStateException("Shader missing ambient texture uniform");
		}

		hasKdPos = shader.getUniformLocation("u_hasKd");
		if (hasKdPos == -1){
			throw new IllegalStateException("Shader missing diffuse flag uniform");
		}

		mapKdPos = shader.getUniformLocation("u_mapKd");
		if (mapKdPos == -1){
			throw new IllegalStateException("Shader missing diffuse texture uniform");
		}

		hasKsPos = shader.getUniformLocation("u_hasKs");
		if (hasKsPos == -1){
			throw new IllegalStateException("Shader missing specular flag uniform");
		}

		mapKsPos = shader.getUniformLocation("u_mapKs");
		if (mapKsPos == -1){
			throw new IllegalStateException("Shader missing specular texture uniform");
		}

		hasKnPos = shader.getUniformLocation("u_hasKn");
		if (hasKnPos == -1){
			throw new IllegalStateException("Shader missing bump flag uniform");
		}

		mapKnPos = shader.getUniformLocation("u_mapKn");
		if (mapKnPos == -1){
			throw new IllegalStateException("Shader missing bump texture uniform");
		}

		lightSourcePos = shader.getUniformLocation("u_lightpos");
		if (lightSourcePos == -1){
			throw new IllegalStateException("Shader missing light source uniform");
		}

		// The light starts at the origin and the tint starts as white, so the first draw uses
		// untinted material colors.
		lightSource = new Vector3();
		tintColor = new Color(Color.WHITE);
	}

	/**
	 * Disposes this ObjPipeline, releasing all resources.
	 */
	public void dispose() {
		// The pipeline owns the shader, including one passed to the constructor. That shader must
		// not be disposed or used elsewhere afterward.
		shader.dispose();
	}

	/**
	 * Sets the perspective  matrix
	 *
	 * This tells us how to project from 3d world coodinates
	 *
	 * @param matrix a perspective  matrix
	 */
	 public void setPerspective(Matrix4 matrix) {
		 shader.setUniformMatrix(perspectivePos, matrix);
	 }

	 /**
	  * Sets the model matrix
	  *
	  * This tells us how to transform from local object coordinates into 3d coordinates
	  * ("world coordinates").  The model matrix does not include the camera transformations.
	  *
	  * @param matrix a model matrix
	  */
	 public void setModelMatrix(Matrix4 matrix) {
		 shader.setUniformMatrix(modelMatrixPos, matrix);
	 }

	/**
	 * Sets the normal matrix
	 *
	 * This is used to transform normals so that they are still appropriately
	 * perpendicular to the object model. For example, if the matrix transforms
	 * the object model so that it is thinner in x-direction, then the normals
	 * must rotate so that they are pointing more in the x-direction.
	 *
	 * For efficiency, this normal matrix should be the transpose of the
	 * inverse of the upper-left 3x3 submatrix of the model matrix.  We could
	 * simply pass in the model matrix and compute the normal matrix in the
	 * vertex shader, but that is actually a lot of computation.
	 *
	 * @param matrix a normal matrix
	 */
	public void setNormalMatrix(Matrix4 matrix) {
		// The caller computes this matrix. The pipeline never derives it from the model matrix, so
		// the two must be kept consistent by hand.
		shader.setUniformMatrix(normalMatrixPos, matrix);
	}


	/**
	 * Returns the current light source
	 *
	 * The light source is the position of the light, not the direction.
	 * The lighting model assumes a single shared light for all objects,
	 * as this is the most appropriate for lighting simulation.
	 *
	 * @return the current light source
	 */
	public Vector3 getLightSource() {
		// This returns the live vector. Changing it moves the light for the next model draw.
		return lightSource;
	}


	/**
	 * Sets the light source
	 *
	 * The light source is the position of the light, not the direction.
	 * The lighting model assumes a single shared light for all objects,
	 * as this is the most appropriate for lighting simulation.
	 *
	 * @param source the light source
	 */
	public void setLightSource(Vector3 source) {
		// The coordinates are copied, so the caller's vector is not kept.
		lightSource.set(source);
	}


	/**
	 * Sets the light source
	 *
	 * The light source is the position of the light, not the direction.
	 * The lighting model assumes a single shared light for all objects,
	 * as this is the most appropriate for lighting simulation.
	 *
	 * @param x the x-coordinate
	 * @param y the y-coordinate
	 * @param z the z-coordinate
	 */
	public void setLightSource(float x, float y, float z) {
		lightSource.set(x,y,z);
	}


	/**
	 * Returns the current tint color
	 *
	 * The tint is multiplied with the material colors. All models must be
	 * rendered with a tint color.  If no specific tint has been specified,
	 * this color should be {@link Color#WHITE}.
	 *
	 * @return the current tint color
	 */
	public Color getColor() {
		// This returns the live color. Changing it affects later draws the same way setColor does.
		return tintColor;
	}


	/**
	 * Sets the tint color
	 *
	 * The tint is multiplied with the material colors.
	 *
	 * To clear the material color and return to pure material rendering,
	 * set this value to {@link Color#WHITE}.  A null value is treated as
	 * {@link Color#WHITE}.
	 *
	 * @param color the tint color
	 */
	public void setColor(Color color) {
		if (color == null) {
			tintColor.set(Color.WHITE);
		} else {
			// The color is copied into the existing field, so the caller's Color object is not
			// kept.
			tintColor.set(color);
		}
	}

	/**
	 * Returns the current default material
	 *
	 * The default material is used when we render with a material that
	 * does not include a specific material object, such as a raw mesh
	 * model.  It is the material that will be rendered for any surface
	 * for which a material is not specified.
	 *
	 * WARNING: The material may be NULL.
	 *
	 * @return the current default material
	 */
	public Material getMaterial() {
		return defaultMaterial;
	}

	/**
	 * Sets the default material
	 *
	 * The default material is used when we render with a material that
	 * does not include a specific material object, such as a raw mesh
	 * model.  It is the material that will be rendered for any surface
	 * for which a material is not specified.
	 *
	 * The material may be NULL.
	 *
	 * @param material  the default material
	 */
	public void setMaterial(Material material) {
		// The material is stored by reference, and null is allowed. With null, surfaces without a
		// material use the shared blank material.
		defaultMaterial = material;
	}

	/**
	 * Begins an OBJ sequence for the underlying 3D model.
	 *
	 * Every OBJ sequence requires a call to begin(Camera)
	 * first.  After that, {@link #draw} commands can be sent
	 * to this batch in any order.  To flush the batch and
	 * end OBJ mode, call {@link #end}.
	 *
	 * @param camera The perspective to use for the model
	 */
	public void begin(Camera camera) {
		begin();
		// camera.combined already includes the view transform, so the model matrix set later
		// should hold only the object's transform.
		setPerspective(camera.combined);
	}

	/**
	 * Starts an OBJ sequence for the 3D model.
	 *
	 * Every OBJ sequence requires a call to begin() first.
	 * After that, {@link #draw} commands can be sent to this
	 * batch in any order.  To flush the batch and end OBJ mode,
	 * call {@link #end}.
	 *
	 * You must also call setPerspective() at some point, or your
	 * model will not render.
	 */
	 public void begin() {
		// For 3D rendering: enable depth testing and back-face culling
		gl.glDepthMask(true);
		// Depth writes are enabled here, but end() does not turn them back off. Callers relying on
		// a disabled depth mask must reset it themselves.
		gl.glEnable(gl.GL_DEPTH_TEST);
		gl.glEnable(gl.GL_CULL_FACE);
		// Bind the shader.
		shader.bind();
	}


	/**
	 * Ends an OBJ sequence.
	 *
	 * This disables the depth testing and face culling enabled by
	 * {@link #begin()}.
	 */
	public void end() {
		// Only depth testing and culling are undone here. The shader stays bound and the depth
		// mask stays enabled.
		gl.glDisable(gl.GL_DEPTH_TEST);
		gl.glDisable(gl.GL_CULL_FACE);
	}


	/**
	 * Draws the given mesh.
	 *
	 * This draw method is the recommended way to render a model.  The
	 * transformation matrices are set whenever you change the model view
	 * of the reference.
	 *
	 * The ModelRef is a lightweight proxy to a model; it just wraps the
	 * model and a modelview matrix.  It is the preferred draw method
	 * because it only needs to set the transformation matrix (and no
	 * others) when it changes model view.
	 *
	 * @param model The 3D model/mesh
	 */
	public void draw(ModelRef model) {
		// The model view and normal matrices are sent on every call. Consecutive draws therefore
		// never share stale matrices.
		setModelMatrix(model.getModelView());
		setNormalMatrix(model.getNormals());
		if (model.getMaterial() != null) {
			// This replaces the pipeline's default material, not just the material for this draw.
			// Later draws of surfaces with no material keep using it until setMaterial is called
			// again.
			setMaterial(model.getMaterial());
		}
		draw(model.getModel());
	}


	/**
	 * Draws the given model.
	 *
	 * This draw method renders every surface of the model in turn.
	 *
	 * Because a model can be very heavyweight, it is possible to have it
	 * become out-of-sync with the model view matrix.  Before attempting to
	 * {@link #draw} the model, it is highly recommended to call {@link Model#update}.
	 *
	 * The transformation matrices are never set when a model is rendered.  If
	 * you want to specify a transformation matrix, you should use {@link #setModelMatrix}
	 * or {@link #setNormalMatrix}.  Otherwise, the model will render with the the
	 * current matrices.
	 *
	 * @param model The 3D model/mesh
	 */
	public void draw(Model model) {
		// TODO: This should be done by the model!
		shader.setUniformf(lightSourcePos, lightSource);

		// Draw with each surface separately
		for(int ii = 0; ii < model.getSurfaces().size; ii++){
			// Surfaces are drawn in list order. Each one rebinds its material and textures.
			draw(model.getSurface(ii));
		}
	}


	/**
	 * Draws the given surface of a model.
	 *
	 * This renders a particular component of a model.  It automatically
	 * rebinds the material and textures.  Because it rebinds everything
	 * automatically, it is not the most efficient.
	 *
	 * The transformation matrices must be set before attempting to {@link #draw}.
	 * If they are not set, the behavior is undefined.
	 *
	 * If the surface has no vertex buffer, nothing will be rendered.
	 *
	 * @param surface The surface to render
	 */
	private void draw(Model.Surface surface) {
		// A surface with no vertex buffer is skipped silently, as is every surface once the shader
		// reference is null.
		if (surface.getBuffer() == null || shader == null) {
			return;
		}
		ObjMesh mesh = surface.getMesh();
		VertexBuffer vertbuff = surface.getBuffer();

		// If the surface has no material, use the default
		Material material = surface.getMaterial();
		if (material == null) {
			material = defaultMaterial;
		}
		// After this fallback material is never null, so every surface is drawn with some
		// material.
		if (material == null) {
			material = getBlank();
		}

		vertbuff.attach(shader);
		if (material != null) {
			// Unclear how to do this with textures
			if (tintColor.toIntBits() != Color.WHITE.toIntBits()) {
				// Only a non-white tint takes the multiplying path, since multiplying by white
				// leaves the colors unchanged. The test compares packed 8-bit channels, so a tint
				// closer to white than one step per channel counts as white.
				bind(material, tintColor);
			} else {
				bind(material);
			}
		}
		vertbuff.bind();
		// This draws every index of the mesh from offset 0, using the mesh's own primitive
		// command.
		vertbuff.draw(mesh.command, mesh.indices.size, 0);
		vertbuff.unbind();
		if (material != null) {
			// Textures are unbound after every surface so that state does not leak into the next
			// surface or into other rendering.
			unbind();
		}
	}


	/**
	 * Binds a particular material.
	 *
	 * This shader does not use materials to pass on uniforms, as
	 * that is an expensive operation. Instead, these values are
	 * retrieved directly from the Material, and are turned into
	 * uniform attributes and texture binding.  A default blank
	 * texture is bound first.  However, we MUST assume that the
	 * input active unit is blank.
	 *
	 * @param material The material to render with
	 */
	private void bind(Material material) {
		// Colors and illum go first. Textures follow with the blank texture bound to whatever unit
		// is active on entry.
		setIllum(material.getIllum());
		setSpecularExponent(material.getShininess());
		setAmbientColor(material.getAmbientTint());
		setDiffuseColor(material.getDiffuseTint());
		setSpecularColor(material.getSpecularTint());

		// Now do textures
		Texture2D.getBlank().bind();

		// Texture.bind(int) makes that unit active, so the active unit moves with each call here.
		// Units used: ambient 1, diffuse 0, specular 2, bump 3. They must match the sampler values
		// sent by the set*Texture methods.
		Texture texture = material.getAmbientMap();
		setAmbientTexture(texture);
		if (texture != null) {
			texture.bind(1);
		}

		texture = material.getDiffuseMap();
		setDiffuseTexture(texture);
		if (texture != null) {
			texture.bind(0);
		}

		texture = material.getSpecularMap();
		setSpecularTexture(texture);
		if (texture != null) {
			texture.bind(2);
		}

		texture = material.getBumpMap();
		setNormalTexture(texture);
		if (texture != null) {
			texture.bind(3);
		}

		// ALWAYS set the default back to 0
		gl.glActiveTexture(gl.GL_TEXTURE0);
		// glGetError runs here, but the check only fires with assertions enabled. Without -ea the
		// error is fetched and discarded.
		int error = gl.glGetError();
		assert error == gl.GL_NO_ERROR : "VertexBuffer: "+GLDebug.errorName(error);
	}

	/**
	 * Binds a particular material and tint.
	 *
	 * This shader does not use materials to pass on uniforms, as
	 * that is an expensive operation. Instead, these values are
	 * retrieved directly from the Material, and are turned into
	 * uniform attributes and texture binding.  The material colors
	 * are multiplied by the tint.  A default blank texture is bound
	 * first.  However, we MUST assume that the input active unit
	 * is blank.
	 *
	 * @param material The material to render with
	 * @param tint     The tint color (restored before returning)
	 */
	private void bind(Material material, Color tint) {
		// The tint is captured before any mul, because the steps below overwrite tint in place. The
		// bits are RGBA8888, the packing that Color.set(int) reads back.
		int bits = Color.rgba8888(tint);

		// First deal with the non-textured part
		Texture2D.getBlank().bind();

		setIllum(material.getIllum());
		setSpecularExponent(material.getShininess());
		// Color.mul changes tint in place. When called from draw, tint is this pipeline's own
		// tintColor, so the field itself changes until it is restored. For example, tint
		// (0.5,1,1,1) times ambient (0.2,0.4,0.6,1) gives (0.1,0.4,0.6,1).
		tint.mul(material.getAmbientTint());
		setAmbientColor(tint);
		// The tint is restored from the bits captured at entry before each multiply. Without this,
		// the diffuse color would be tint × ambient × diffuse instead of tint × diffuse.
		tint.set(bits);
		tint.mul(material.getDiffuseTint());
		setDiffuseColor(tint);
		tint.set(bits);
		tint.mul(material.getSpecularTint());
		setSpecularColor(tint);
		tint.set(bits);

		// Now do textures
		Texture texture = material.getAmbientMap();
		setAmbientTexture(texture);
		if (texture != null) {
			texture.bind(1);
		}

		texture = material.getDiffuseMap();
		setDiffuseTexture(texture);
		if (texture != null) {
			texture.bind(0);
		}

		texture = material.getSpecularMap();
		setSpecularTexture(texture);
		if (texture != null) {
			texture.bind(2);
		}

		texture = material.getBumpMap();
		setNormalTexture(texture);
		if (texture != null) {
			texture.bind(3);
		}

		// ALWAYS set the default back to 0
		gl.glActiveTexture(gl.GL_TEXTURE0);
		int error = gl.glGetError();
		assert error == gl.GL_NO_ERROR : "VertexBuffer: "+GLDebug.errorName(error);
    }


	/**
	 * Unbinds the textures.
	 *
	 * This is the final step of drawing a surface.  It unbinds all
	 * of the textures.
	 */
	public void unbind() {
        // This clears the same four units that bind uses, so the next surface does not sample this
        // surface's maps. It ends with unit 0 active, as bind and later 2D drawing expect.
        gl.glActiveTexture(gl.GL_TEXTURE0+1);
        gl.glBindTexture(gl.GL_TEXTURE_2D, 0);
        gl.glActiveTexture(gl.GL_TEXTURE0+2);
        gl.glBindTexture(gl.GL_TEXTURE_2D, 0);
        gl.glActiveTexture(gl.GL_TEXTURE0+3);
        gl.glBindTexture(gl.GL_TEXTURE_2D, 0);
        gl.glActiveTexture(gl.GL_TEXTURE0+0);
        gl.glBindTexture(gl.GL_TEXTURE_2D, 0);
	}

	/**
	 * Sets the illumination model for the current draw call.
	 *
	 * This value is used by the material to pick and alternate lighting model.
	 * There are ten possible values for illum:
	 *
	 *      0 - Full color ignoring the lights
	 *      1 - Default ADS lighting ignoring specular
	 *      2 - Default ADS lighting
	 *      3 - Ray traced reflections
	 *      4 - Transparency with ray traced reflections
	 *      5 - Fresnel reflections ignoring refraction
	 *      6 - More transparency with refraction
	 *      7 - More reflection adn more refraction
	 *      8 - Ray-traced reflections without Ks
	 *      9 - Ray-traced transparency without Ks
	 *
	 * @param value The illumination model
	 */
	public void setIllum(int value) {
		// The value is passed through unchecked. Values outside 0 to 9 reach the shader as-is.
		shader.setUniformi(illumPos, value);
	}

	/**
	 * Sets the ambient color for the current draw call.
	 *
	 * This value is used as a default color if no ambient map is specified.
	 * This color value may be multiplied by the ambient map to obtain the
	 * final ambient light color.
	 *
	 * @param color The ambient color
	 */
	public void setAmbientColor(Color color) {
		shader.setUniformf(KaPos, color);
	}

	/**
	 * Sets the diffuse color for the current draw call.
	 *
	 * This value is used as a default color if no diffuse map is specified.
	 * This color value may be multiplied by the diffuse map to obtain the
	 * final diffuse light color.
	 *
	 * @param color The diffuse color
	 */
	public void setDiffuseColor(Color color) {
		shader.setUniformf(KdPos, color);
	}

	/**
	 * Sets the specular color for the current draw call.
	 *
	 * This value is used as a default color if no specular map is specified.
	 * This color value may be multiplied by the specular map to obtain the
	 * final specular light color. Non-metallic objects (e.g. plastic) should
	 * have a low (imperceptable) specular color.
	 *
	 * @param color The specular color
	 */
	public void setSpecularColor(Color color) {
		shader.setUniformf(KsPos, color);
	}

	/**
	 * Sets the specular exponent for the current draw call.
	 *
	 * The specular exponent, also called the shininess, controls how sharp a
	 * specular highlight is.
	 *
	 * @param value The specular exponent
	 */
	public void setSpecularExponent(float value) {
		shader.setUniformf(NsPos, value);
	}

	/**
	 * Sets the ambient texture for the current draw call.
	 *
	 * This value is used as a texture for the ambient material color.
	 * If it is set to null, the default Ka value will be used
	 * instead.
	 *
	 * WARNING: All textures for this shader have the same texture
	 * coordinates as the vertices. Because the default OBJ shader
	 * requires a separate texture file for each texture, any texture
	 * mapping that is needs is hoisted to the texture.
	 *
	 * @param texture   The ambient texture
	 */
	public void setAmbientTexture(Texture texture) {
		// The ambient map lives in texture unit 1
		shader.setUniformi(hasKaPos, (texture == null ? 0 : 1));
		// With no texture, the sampler falls back to unit 0 and hasKa is 0. The shader is expected
		// to read Ka instead of the map.
		shader.setUniformi(mapKaPos, (texture == null ? 0 : 1));
	}

	/**
	 * Sets the diffuse texture for the current draw call.
	 *
	 * This value is used as a texture for the diffuse material color.
	 * If it is set to null, the default Kd value will be used
	 * instead.
	 *
	 * WARNING: All textures for this shader have the same texture
	 * coordinates as the vertices. Because the default OBJ shader
	 * requires a separate texture file for each texture, any texture
	 * mapping that is needs is hoisted to the texture.
	 *
	 * @param texture   The diffuse texture
	 */
	public void setDiffuseTexture(Texture texture) {
		// The diffuse map lives in texture unit 0
		shader.setUniformi(hasKdPos, (texture == null ? 0 : 1));
		// The diffuse sampler points at unit 0 whether or not a texture is present. Only the hasKd
		// flag tells the shader which color source to use.
		shader.setUniformi(mapKdPos, (texture == null ? 0 : 0));
	}

	/**
	 * Sets the specular texture for the current draw call.
	 *
	 * This value is used as a texture for the specular material color.
	 * If it is set to null, the default Ks value will be used
	 * instead.
	 *
	 * WARNING: All textures for this shader have the same texture
	 * coordinates as the vertices. Because the default OBJ shader
	 * requires a separate texture file for each texture, any texture
	 * mapping that is needs is hoisted to the texture.
	 *
	 * @param texture   The specular texture
	 */
	public void setSpecularTexture(Texture texture) {
		// The specular map lives in texture unit 2
		shader.setUniformi(hasKsPos, (texture == null ? 0 : 1));
		// The sampler unit must stay equal to the unit passed to bind(2) in both bind methods.
		shader.setUniformi(mapKsPos, (texture == null ? 0 : 2));
	}

	/**
	 * Sets the bump texture for the current draw call.
	 *
	 * This value is used as a normal texture for the material color.
	 * If it is set to null, the default vertex normals will be used
	 * instead.
	 *
	 * WARNING: All textures for this shader have the same texture
	 * coordinates as the vertices. Because the default OBJ shader
	 * requires a separate texture file for each texture, any texture
	 * mapping that is needs is hoisted to the texture.
	 *
	 * @param texture   The bump texture
	 */
	public void setNormalTexture(Texture texture) {
		// The bump map lives in texture unit 3
		shader.setUniformi(hasKnPos, (texture == null ? 0 : 1));
		// The sampler unit must stay equal to the unit passed to bind(3) in both bind methods.
		shader.setUniformi(mapKnPos, (texture == null ? 0 : 3));
	}

	/**
	 * Returns a blank material, so that we have always something as a default
	 *
	 * @return a blank material, so that we always have something
	 */
	public static Material getBlank() {
		// The blank material is created lazily and shared by every pipeline. There is no
		// synchronization, so it is meant to be reached only from the rendering thread.
		if (BLANK == null) {
			BLANK = new Material();
		}
		return BLANK;
	}
}
