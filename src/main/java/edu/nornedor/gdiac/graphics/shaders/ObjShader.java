/*
 * Builds the GPU shader program that draws meshes parsed from OBJ files with their MTL material
 * settings, and publishes the attribute and uniform names that callers bind to. The vertex stage
 * transforms each position by the modelview and perspective matrices. It also moves the normal,
 * the view vector and the vector to the single light into the tangent frame built from the
 * transformed normal and tangent. The fragment stage chooses its colour from the illum value. For
 * 0 it uses the flat diffuse colour. For 1 it uses ambient plus Lambertian diffuse. For values
 * above 1 it also adds a specular term. A bump map replaces the interpolated normal by decoding
 * its texel with 2t-1, so a texel of (0.5, 0.5, 1.0) becomes the normal (0, 0, 1). createShader
 * joins the chosen source lines, compiles them, and hands back a compiled program or throws.
 */
package edu.nornedor.gdiac.graphics.shaders;

import com.badlogic.gdx.Gdx;

import edu.nornedor.gdiac.graphics.Shader;

/**
 * A shader to render parsed .OBJ mesh models.
 */
public class ObjShader {
	/** The position attribute name (for binding) */
	public static final String POSITION_ATTRIBUTE = "a_position";
	/** The normal attribute name (for binding) */
	public static final String NORMAL_ATTRIBUTE   = "a_normal";
	/** The tangent attribute name (for binding) */
	public static final String TANGENT_ATTRIBUTE  = "a_tangent";
	/** The texture coordinate attribute name (for binding) */
	public static final String TEXCOORD_ATTRIBUTE = "a_texCoord";
	/** The projection matrix uniform name (for binding) */
	public static final String PERSPECTIVE_UNIFORM = "u_perspective";
	/** The modelview matrix uniform name (for binding) */
	public static final String MODELVIEW_UNIFORM   = "u_modelview";
	/** The normal transform uniform name (for binding) */
	public static final String NORMALMAT_UNIFORM   = "u_normalmatrix";

	/** The position of the light */
	public static final String LIGHTPOS_UNIFORM = "u_lightpos";
	/** The illumination model of the material */
	public static final String ILLUM_UNIFORM = "u_illum";
	/** The specular exponent (shininess) of the material (Ns from MTL) */
	public static final String SHININESS_UNIFORM = "u_Ns";

	/** The flag indicating an ambient texture map */
	public static final String AMBIENT_GUARD_UNIFORM = "u_hasKa";
	/** The ambient color of the material (Ka from MTL) */
	public static final String AMBIENT_COLOR_UNIFORM = "u_Ka";
	/** The ambient texture map (map_Ka from MTL) */
	public static final String AMBIENT_TEXTURE_UNIFORM = "u_mapKa";

	/** The flag indicating a diffuse texture map */
	public static final String DIFFUSE_GUARD_UNIFORM = "u_hasKd";
	/** The diffuse color of the material (Kd from MTL) */
	public static final String DIFFUSE_COLOR_UNIFORM = "u_Kd";
	/** The diffuse texture map (map_Kd from MTL) */
	public static final String DIFFUSE_TEXTURE_UNIFORM = "u_mapKd";

	/** The flag indicating a specular texture map */
	public static final String SPECULAR_GUARD_UNIFORM = "u_hasKs";
	/** The specular color of the material (Ks from MTL) */
	public static final String SPECULAR_COLOR_UNIFORM = "u_Ks";
	/** The specular texture map (map_Ks from MTL) */
	public static final String SPECULAR_TEXTURE_UNIFORM = "u_mapKs";

	/** The flag indicating a bump map */
	public static final String BUMP_GUARD_UNIFORM = "u_hasKn";
	/** The bump texture map (map_Kn or map_Bump in MTL)  */
	public static final String BUMP_TEXTURE_UNIFORM = "u_mapKn";

	/** The byte offsets of the vertex attributes */
	public static final int[] ATTRIBUTE_OFFSET = new int[] { 0, 12, 24, 36, 44 };

    /** The source code for the OpenGL 2.0 vertex shader */	
    private static String[] vertex20 = {
		/////////////////////// VERTEX SHADER //////////////////////
		"////////// SHADER BEGIN /////////",
		"// Attributes",
		"attribute vec3 "+POSITION_ATTRIBUTE+";",
		"attribute vec3 "+NORMAL_ATTRIBUTE+";",
		"attribute vec3 "+TANGENT_ATTRIBUTE+";",
		"attribute vec2 "+TEXCOORD_ATTRIBUTE+";",
		"",
	    "// Outputs",
	    "varying vec2 outTexCoord;",
	    "varying vec3 outNormal;",
	    "varying vec3 outView;",
	    "varying vec3 outLight;",
		"",
		"// Matrices",
		"uniform mat4 "+PERSPECTIVE_UNIFORM+";",
		"uniform mat4 "+MODELVIEW_UNIFORM+";",
		"uniform mat4 "+NORMALMAT_UNIFORM+";",
		"",
		"// Lighting (only one light supported)",
		"uniform vec3 "+LIGHTPOS_UNIFORM+";",
		"",
	    "// Transform and pass through",
	    "void main(void) {",
		"    // Tangent space vectors give the columns of the eye-to-tangent transform.",
		
		"    vec3 N = normalize(vec3("+NORMALMAT_UNIFORM+" * vec4("+NORMAL_ATTRIBUTE+",1.0)));",
		"    vec3 T = normalize(vec3("+NORMALMAT_UNIFORM+" * vec4("+TANGENT_ATTRIBUTE+",1.0)));",
		"    vec3 B = cross(N, T);",
		"",
		"    // Manually transpose the matrix by constructing the columns as rows",
	    "    mat3 M = mat3(",
		"         T.x, B.x, N.x,",
		"         T.y, B.y, N.y,",
		"         T.z, B.z, N.z",
		"    );",
	    "",
	    "	 vec4 vertPos = "+MODELVIEW_UNIFORM+" * vec4("+POSITION_ATTRIBUTE+",1.0);",
		"    outNormal =  M * N;",
		"    outView   =  M * vec3(vertPos);",						     
		"    outLight  =  M * ("+LIGHTPOS_UNIFORM,
		" - vec3(vertPos));",
		"	 outTexCoord  = "+TEXCOORD_ATTRIBUTE+";",
		"    gl_Position  = "+PERSPECTIVE_UNIFORM+"*vertPos;",
		"}",
		"/////////// SHADER END //////////"	
	};
	
    /** The source code for the OpenGL 3.0 vertex shader */
    private static String[] vertex30 = {
		/////////////////////// VERTEX SHADER //////////////////////
		"////////// SHADER BEGIN /////////",
		"// Attributes",
		"in vec3 "+POSITION_ATTRIBUTE+";",
		"in vec3 "+NORMAL_ATTRIBUTE+";",
		"in vec3 "+TANGENT_ATTRIBUTE+";",
		"in vec2 "+TEXCOORD_ATTRIBUTE+";",
		"",
	    "// Outputs",
	    "out vec2 outTexCoord;",
	    "out vec3 outNormal;",
	    "out vec3 outView;",
	    "out vec3 outLight;",
		"",
		"// Matrices",
		"uniform mat4 "+PERSPECTIVE_UNIFORM+";",
		"uniform mat4 "+MODELVIEW_UNIFORM+";",
		"uniform mat4 "+NORMALMAT_UNIFORM+";",
		"",
		"// Lighting (only one light supported)",
		"uniform vec3 "+LIGHTPOS_UNIFORM+";",
		"",
	    "// Transform and pass through",
	    "void main(void) {",
		"    // Tangent space vectors give the columns of the eye-to-tangent transform.",
		
		"    vec3 N = normalize(vec3("+NORMALMAT_UNIFORM+" * vec4("+NORMAL_ATTRIBUTE+",1.0)));",
		"    vec3 T = normalize(vec3("+NORMALMAT_UNIFORM+" * vec4("+TANGENT_ATTRIBUTE+",1.0)));",
	    "    mat3 M = transpose(mat3(T, cross(N, T), N));",
	    "",
	    "	 vec4 vertPos = "+MODELVIEW_UNIFORM+" * vec4("+POSITION_ATTRIBUTE+",1.0);",
		"    outNormal =  M * N;",
		"    outView   =  M * vec3(vertPos);",						     
		"    outLight  =  M * ("+LIGHTPOS_UNIFORM,
		" - vec3(vertPos));",
		"	 outTexCoord  = "+TEXCOORD_ATTRIBUTE+";",
		"    gl_Position  = "+PERSPECTIVE_UNIFORM+"*vertPos;",
		"}",
		"/////////// SHADER END //////////"	
	};
    
    /** The source code for the OpenGL 2.0 fragment shader */
    private static String[] fragment20 = {
		//////////////////////// FRAGMENT SHADER /////////////////////
		"////////// SHADER BEGIN /////////",
		"#ifdef GL_ES",
		"	// This one line is all the difference",
		"	precision mediump float;",
		"#endif",
		"",
		"// Interpolated normal from vertex shader",
	    "varying vec3 outNormal;",
	    "",
	    "// Texture result from vertex shader",
	    "varying vec2 outTexCoord;",
	    "",
		"// Interpolated view from vertex shader",
		"varying vec3 outView;",
		"",
		"// Interpolated light vector",
		"varying vec3 outLight;",
		"",
		"// The draw settings",
		"uniform int "+ILLUM_UNIFORM+";",
	    "uniform int "+AMBIENT_GUARD_UNIFORM+";",
	    "uniform int "+DIFFUSE_GUARD_UNIFORM+";",
	    "uniform int "+SPECULAR_GUARD_UNIFORM+";",
	    "uniform int "+BUMP_GUARD_UNIFORM+";",
	    "",
	    "// The colors",
		"uniform vec4 "+AMBIENT_COLOR_UNIFORM+";",
		"uniform vec4 "+DIFFUSE_COLOR_UNIFORM+";",
		"uniform vec4 "+SPECULAR_COLOR_UNIFORM+";",
		"uniform float "+SHININESS_UNIFORM+";",
		"",
		"// The textures",
		"uniform sampler2D "+AMBIENT_TEXTURE_UNIFORM+";",
		"uniform sampler2D "+DIFFUSE_TEXTURE_UNIFORM+";",
		"uniform sampler2D "+SPECULAR_TEXTURE_UNIFORM+";",
		"uniform sampler2D "+BUMP_TEXTURE_UNIFORM+";",
		"",
	    "/**",
	    " * Performs the main fragment shading.",
	    " */",
	    "void main(void) {",
	    "	// Get the normal (using bump map if available)",
		"	vec3 N = outNormal;",
		"	if ("+BUMP_GUARD_UNIFORM+" > 0) {",
		"		vec4 tN = texture2D("+BUMP_TEXTURE_UNIFORM+", outTexCoord);",
		"		N = normalize(2.0 * tN.xyz - 1.0);",
		"	}",
		"",
		"	vec4 frag_color;",
		"	if ("+ILLUM_UNIFORM+" == 0) {",
		"	    frag_color = "+DIFFUSE_COLOR_UNIFORM+";",
		"	    if ("+DIFFUSE_GUARD_UNIFORM+" > 0) {",
		"		    frag_color *= texture2D("+DIFFUSE_TEXTURE_UNIFORM+", outTexCoord);",
		"	    }",
		"    } else {",
		"		// Determine the per-fragment lighting value",
		"		vec3 L = normalize(outLight);",
		"		float lambertian = max(dot(L, N), 0.0);",
		"",
		"       // Most solutions fall back on illum 0 if lambertian is 0",
		"	    frag_color = "+AMBIENT_COLOR_UNIFORM+";",
		"	    if ("+AMBIENT_GUARD_UNIFORM+" > 0) {",
		"		    frag_color *= texture2D("+AMBIENT_TEXTURE_UNIFORM+", outTexCoord);",
	    "	    } else if ("+DIFFUSE_GUARD_UNIFORM+" > 0 && lambertian == 0.0) {",
		"		    frag_color *= texture2D("+DIFFUSE_TEXTURE_UNIFORM+", outTexCoord);",
	    "	    }",
		"",
		"	    // Now do some actual lighting",
		"		if (lambertian > 0.0) {",
		"		    if ("+DIFFUSE_GUARD_UNIFORM+" > 0) {",
		"			    frag_color += "+DIFFUSE_COLOR_UNIFORM+"*lambertian*texture2D("+DIFFUSE_TEXTURE_UNIFORM+", outTexCoord);",
	    "		    } else {",
		"			    frag_color += "+DIFFUSE_COLOR_UNIFORM+"*lambertian;",
	    "		    }",
		"",
	    "		    if ("+ILLUM_UNIFORM+" > 1) {",
	    "			    vec3 R = reflect(L, N);",
	    "			    vec3 V = normalize(outView);",
	    "			    float angle = max(dot(V, R), 0.0);",
	    "",
	    "			    float specular = pow(angle, "+SHININESS_UNIFORM+");",
	    "			    if ("+SPECULAR_GUARD_UNIFORM+" > 0) {",
	    "				    frag_color += "+SPECULAR_COLOR_UNIFORM+"*specular*texture2D("+SPECULAR_TEXTURE_UNIFORM+", outTexCoord);",
	    "			    } else {",
	    "				    frag_color += "+SPECULAR_COLOR_UNIFORM+"*specular;",
	    "			    }",
	    "			}",
	    "		}",
	    "	}",    
	    "   gl_FragColor = frag_color;",
		"}",
		"/////////// SHADER END //////////"		
	};
	
    
    /** The source code for the OpenGL 3.0 fragment shader */
    private static String[] fragment30 = {
		//////////////////////// FRAGMENT SHADER /////////////////////
		"////////// SHADER BEGIN /////////",
		"#ifdef GL_ES",
		"	// This one line is all the difference",
		"	precision mediump float;",
		"#endif",
		"",
		"// The output color",
		"out vec4 frag_color;",
		"",
		"// Interpolated normal from vertex shader",
	    "in vec3 outNormal;",
	    "",
	    "// Texture result from vertex shader",
	    "in vec2 outTexCoord;",
	    "",
		"// Interpolated view from vertex shader",
		"in vec3 outView;",
		"",
		"// Interpolated light vector",
		"in vec3 outLight;",
		"",
		"// The draw settings",
		"uniform int "+ILLUM_UNIFORM+";",
	    "uniform int "+AMBIENT_GUARD_UNIFORM+";",
	    "uniform int "+DIFFUSE_GUARD_UNIFORM+";",
	    "uniform int "+SPECULAR_GUARD_UNIFORM+";",
	    "uniform int "+BUMP_GUARD_UNIFORM+";",
	    "",
	    "// The colors",
		"uniform vec4 "+AMBIENT_COLOR_UNIFORM+";",
		"uniform vec4 "+DIFFUSE_COLOR_UNIFORM+";",
		"uniform vec4 "+SPECULAR_COLOR_UNIFORM+";",
		"uniform float "+SHININESS_UNIFORM+";",
		"",
		"// The textures",
		"uniform sampler2D "+AMBIENT_TEXTURE_UNIFORM+";",
		"uniform sampler2D "+DIFFUSE_TEXTURE_UNIFORM+";",
		"uniform sampler2D "+SPECULAR_TEXTURE_UNIFORM+";",
		"uniform sampler2D "+BUMP_TEXTURE_UNIFORM+";",
		"",
	    "/**",
	    " * Performs the main fragment shading.",
	    " */",
	    "void main(void) {",
	    "	// Get the normal (using bump map if available)",
		"	vec3 N = outNormal;",
		"	if ("+BUMP_GUARD_UNIFORM+" > 0) {",
		"		vec4 tN = texture("+BUMP_TEXTURE_UNIFORM+", outTexCoord);",
		"		N = normalize(2.0 * tN.xyz - 1.0);",
		"	}",
		"",
		"	if ("+ILLUM_UNIFORM+" == 0) {",
		"	    frag_color = "+DIFFUSE_COLOR_UNIFORM+";",
		"	    if ("+DIFFUSE_GUARD_UNIFORM+" > 0) {",
		"		    frag_color *= texture("+DIFFUSE_TEXTURE_UNIFORM+", outTexCoord);",
		"	    }",
		"    } else {",
		"		// Determine the per-fragment lighting value",
		"		vec3 L = normalize(outLight);",
		"		float lambertian = max(dot(L, N), 0.0);",
		"",
		"       // Most solutions fall back on illum 0 if lambertian is 0",
		"	    frag_color = "+AMBIENT_COLOR_UNIFORM+";",
		"	    if ("+AMBIENT_GUARD_UNIFORM+" > 0) {",
		"		    frag_color *= texture("+AMBIENT_TEXTURE_UNIFORM+", outTexCoord);",
	    "	    } else if ("+DIFFUSE_GUARD_UNIFORM+" > 0 && lambertian == 0.0) {",
		"		    frag_color *= texture("+DIFFUSE_TEXTURE_UNIFORM+", outTexCoord);",
	    "	    }",
		"",
		"	    // Now do some actual lighting",
		"		if (lambertian > 0.0) {",
		"		    if ("+DIFFUSE_GUARD_UNIFORM+" > 0) {",
		"			    frag_color += "+DIFFUSE_COLOR_UNIFORM+"*lambertian*texture("+DIFFUSE_TEXTURE_UNIFORM+", outTexCoord);",
	    "		    } else {",
		"			    frag_color += "+DIFFUSE_COLOR_UNIFORM+"*lambertian;",
	    "		    }",
		"",
	    "		    if ("+ILLUM_UNIFORM+" > 1) {",
	    "			    vec3 R = reflect(L, N);",
	    "			    vec3 V = normalize(outView);",
	    "			    float angle = max(dot(V, R), 0.0);",
	    "",
	    "			    float specular = pow(angle, "+SHININESS_UNIFORM+");",
	    "			    if ("+SPECULAR_GUARD_UNIFORM+" > 0) {",
	    "				    frag_color += "+SPECULAR_COLOR_UNIFORM+"*specular*texture("+SPECULAR_TEXTURE_UNIFORM+", outTexCoord);",
	    "			    } else {",
	    "				    frag_color += "+SPECULAR_COLOR_UNIFORM+"*specular;",
	    "			    }",
	    "			}",
	    "		}",
	    "	}",    
		"}",
		"/////////// SHADER END //////////"		
	};
    
	
    /**
     * Returns the OBJ shader, choosing the version from the current GL context.
     *
     * @return the OBJ shader
     */
    public static Shader createShader() {
    	// Gdx.gl30 is only non-null when the application runs with an OpenGL 3 context, so a null
    	// value selects the 2.0 sources.
    	return createShader(Gdx.gl30 != null); 
    }
    
    /**
     * Returns the OBJ shader for the given OpenGL version.
     *
     * @param ogl3  Whether to use the OpenGL 3.0 shader source
     *
     * @return the OBJ shader
     */
    public static Shader createShader(boolean ogl3) {
    	// The 2.0 sources are the default. They use attribute and varying, texture2D and
    	// gl_FragColor, and they build the tangent-frame transpose by hand.
    	String[] vertSource = vertex20;
    	String[] fragSource = fragment20;
    	// The 3.0 sources swap in in/out declarations, texture() and a declared frag_color output,
    	// and they call transpose() directly. The two pairs must be kept in step whenever the
    	// lighting logic changes.
    	if (ogl3) {
    		vertSource = vertex30;
    		fragSource = fragment30;
    	}    		
    	
    	// Each stored string is one source line without its own line break, so a newline is
    	// appended after every element. Without it, the "// Attributes" comment line would run
    	// into the attribute declarations that follow and comment them out.
    	StringBuilder vstr = new StringBuilder();
    	// The outLight assignment is split across two array elements, so after joining it spans
    	// two GLSL lines. This is still valid because GLSL treats a newline inside an expression
    	// as whitespace.
    	for (String s : vertSource) {
    		vstr.append(s);
    		vstr.append("\n");
    	}
    	// The finished text ends with a trailing newline after the closing marker comment, one for
    	// each of the source array's elements.
    	String vertexShader = vstr.toString();

    	// The fragment source is joined the same way. Here the newlines also matter for the #ifdef
    	// GL_ES and #endif directives, which must each sit on a line of their own.
    	StringBuilder fstr = new StringBuilder();
    	for (String s : fragSource) {
    		fstr.append(s);
    		fstr.append("\n");
    	}
		// At this point both strings hold complete GLSL. Neither has a #version line yet; that is
		// supplied through the Shader prefixes below.
		String fragmentShader = fstr.toString();

		// The pedantic flag is a static field on Shader, so setting it here affects every shader
		// created afterward as well. Only the two prefixes below are put back once this method
		// finishes.
		Shader.pedantic = false;
		// The current class-wide prefixes are saved before any change, so they can be restored
		// after the 3.0 program is built.
		String vertPrefix = Shader.prependVertexCode;
		String fragPrefix = Shader.prependFragmentCode;
		// The 3.0 sources need a "#version 330 core" header, because their global in/out
		// declarations are not accepted under the default GLSL version. The 2.0 path leaves the
		// existing prefixes untouched.
		if (ogl3) {
			Shader.prependVertexCode = "#version 330 core\n";
			Shader.prependFragmentCode = "#version 330 core\n";
		}
		
		// The prefixes are static, so the version header is swapped in only around this
		// constructor call. The surrounding assignments keep the 3.0 header from reaching shaders
		// created elsewhere, and they keep other prefixes from reaching this one.
		Shader shader = new Shader(vertexShader, fragmentShader);
		// Restoration mirrors the earlier swap: it only happens on the 3.0 path, which is the only
		// path that changed the prefixes.
		if (ogl3) {
			Shader.prependVertexCode = vertPrefix;
			Shader.prependFragmentCode = fragPrefix;
		}
		// A failed compile or link is turned into an exception, so callers of either createShader
		// overload only ever receive a shader whose isCompiled() returned true.
		if (!shader.isCompiled()) {
			// The log is read before dispose releases the program, so the error message still
			// carries the compiler output.
			String log = shader.getLog();
			// The failed program is disposed here because no reference to it escapes this method
			// once the exception is thrown.
			shader.dispose();
			throw new IllegalArgumentException("Error compiling shader: "+log);
		}
		
		// The caller owns the returned shader and is responsible for disposing of it when the
		// meshes no longer need it.
		return shader;	
	}
}
