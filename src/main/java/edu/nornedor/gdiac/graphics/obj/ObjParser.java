package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ShortArray;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A parser for Wavefront (.obj) files and the associated .mtl files.
 *
 * It processes both OBJ and MTL files into the model and material classes of this package.
 */
public class ObjParser {
    /** Whether to emit debug messages to the console */
    public boolean debug = false;

    /** The file handle resolver to use in this parser */
    private FileHandleResolver resolver;
    /** A map of all material libraries processed by this parser. */
    public ObjectMap<String, MaterialLib> materials;
    /** A map of all lighting textures currently loaded. */
    public ObjectMap<String, MaterialInfo.LightMap> textures;
    /** A map of all models currently loaded. */
    public ObjectMap<String, ModelInfo> models;

    /**
     * Creates a new parser with the default file handle resolver.
     */
    public ObjParser() {
        // Without an explicit resolver, paths resolve as internal files.
        this(new InternalFileHandleResolver());
    }

    /**
     * Creates a new parser with the given file handle resolver
     *
     * @param resolver  The file handle resolver
     */
    public ObjParser(FileHandleResolver resolver) {
        this.resolver = resolver;
        materials = new ObjectMap<String, MaterialLib>();
        textures = new ObjectMap<String, MaterialInfo.LightMap>();
        models = new ObjectMap<String, ModelInfo>();
	}

    /**
     * Processes the given OBJ file, returning the associated model data.
     *
     * The recurse flag determines whether to load material files as well.
     *
     * @param path      The path to the OBJ file
     * @param recurse   Whether to process the associated MTL file
     *
     * @return the model for this file
     */
    public ModelInfo parseObj(String path, boolean recurse) {
        return parseObj(path,path,recurse);
    }

    /**
     * Processes the given JSON model source options, returning the associated model data.
     * This is particularly useful for the following example:
     *
     *      "stadium" : {
     *        "file" : "models/Stadium5.obj",
     *         "mtls" : {
     *           "desert.mtl" : {
     *           "file" : "models/stadium.mtl",
     *           "textures" : {
     *             "Stadium" : "models/Stadium5_tc.png"
     *           }
     *        }
     *      }
     *
     * To load the associated data, it gets the key from json.name(), and then uses json.get("file")
     * to find the source file.  The mtl section is much like the outer section (name, file) but
     * adds a texture sub-section (which can include the alternate form "Stadium":"models/texx.png")
     *
     * Ultimately this is just a convenience, as it is equivalent to "stadium" : "models/Stadium5.obj"
     * The reason that we have added it is because that method is not flexible enough to allow
     * either alternative file names or custom texture paths.  It does allow an option to specify
     * the key, so we could directly specify the variants with
     *
     *      "stadium" : "models/Stadium5.obj",
     *      "stadium_alt" : "models/Stadium5.obj"
     *
     * However, that would not be optimized to share resources unless it was hard-coded externally.
     * So to use this feature one can write
     *
     *      "stadium" : "models/Stadium5.obj",
     *      "stadium_alt" : {
     *        "file" : "models/Stadium5.obj",
     *        "mtls" : {
     *           "stadium.mtl" : {
     *             "textures" : {
     *               "Stadium" : "models/stadium_alt.png"
     *             }
     *          }
     *        }
     *      }
     *
     * Make sure that the key matches the path in the obj file or badness will result.
     *
     * @param json  The json source options
     *
     * @return the model for this file
     */
    public ModelInfo parseJson(JsonValue json) {
        // A plain string is the shorthand form: the path is both the key and the file, and
        // materials are loaded with it.
        if (json.isString()) {
            return parseObj(json.asString(), true);
        } else if (!json.has("file")) {
            return null;
        }
        String key = json.name();
        String file = json.getString("file");
        // Example: "models/Stadium5.obj" gives the root "models/", used for libraries with no
        // override.
        int pos = file.lastIndexOf("/");
        String root = "";
        if (pos != -1) {
            root = file.substring(0, pos + 1);
        }

        // Materials are not loaded here so that each library can take its file and texture
        // overrides from the JSON below.
        ModelInfo result = parseObj(key, file, false);
        if (result == null) {
            return null;
        }

        JsonValue mtls = null;
        if (json.has("mtls")) {
            mtls = json.get("mtls");
        }

        for (ObjectMap.Entry<String, MaterialLib> e : result.libraries) {
            JsonValue entry = null;
            file = root + e.key;
            if (mtls != null && mtls.has(e.key)) {
                entry = mtls.get(e.key);
                // With an mtls entry for this library, its "file" field replaces the default path;
                // without an entry the library is read from the OBJ file's directory.
                file = entry.getString("file", file);
            }
            MaterialLib lib = parseMtl(e.key, file);
            // Every key put here is already in the map, so only its value is replaced.
            result.libraries.put(e.key, lib);

            // Overwrite texture path if necessary
            if (lib != null && entry != null && entry.has("textures")) {
                entry = entry.get("textures");
                for (ObjectMap.Entry<String, MaterialInfo> f : lib.infos) {
                    MaterialInfo mtlinfo = f.value;
                    // Textures are matched by the raw file token from the MTL line, not by
                    // material name. The value is either a path string or an object with a "file"
                    // field, and because this runs after parseMtl, it replaces the root-relative
                    // path set there.
                    if (mtlinfo.map_Ka != null && entry.has(mtlinfo.map_Ka.name)) {
                        JsonValue tex = entry.get(mtlinfo.map_Ka.name);
                        mtlinfo.map_Ka.path = tex.isString() ? tex.asString() : tex.getString("file",mtlinfo.map_Ka.path);
                    }
                    if (mtlinfo.map_Kd != null && entry.has(mtlinfo.map_Kd.name)) {
                        JsonValue tex = entry.get(mtlinfo.map_Kd.name);
                        mtlinfo.map_Kd.path = tex.isString() ? tex.asString() : tex.getString("file",mtlinfo.map_Kd.path);
                    }
                    if (mtlinfo.map_Ks != null && entry.has(mtlinfo.map_Ks.name)) {
                        JsonValue tex = entry.get(mtlinfo.map_Ks.name);
                        mtlinfo.map_Ks.path = tex.isString() ? tex.asString() : tex.getString("file",mtlinfo.map_Ks.path);
                    }
                    if (mtlinfo.map_Kn != null && entry.has(mtlinfo.map_Kn.name)) {
                        JsonValue tex = entry.get(mtlinfo.map_Kn.name);
                        mtlinfo.map_Kn.path = tex.isString() ? tex.asString() : tex.getString("file",mtlinfo.map_Kn.path);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Processes the given OBJ file, returning the associated model data under the given key.
     *
     * The recurse flag determines whether to load material files as well.
     *
     * @param key       The model key
     * @param path      The path to the OBJ file
     * @param recurse   Whether to process the associated MTL files
     *
     * @return the model for this file
     */
    public ModelInfo parseObj(String key, String path, boolean recurse) {
        BufferedReader reader = resolver.resolve(path).reader(1024);
		ModelInfo obj = new ModelInfo();
        obj.name = key;
        obj.path = path;
		
		// A read failure ends parsing without notice and the model gathered so far is returned.
		try {
            while (reader.ready()) {
                String line = reader.readLine();

                int begin = 0;
                int end = line.length();
                // Dispatch uses only the first non-blank character, so checking the rest of the
                // keyword is left to each handler.
                while (begin != end && isSkippable(line.charAt(begin)))
                    begin++;

                if (begin == end)
                    continue;

                switch (line.charAt(begin)) {
                    case '#':
                        continue;
                    case 'o':
                        processObject(line, begin, end, obj);
                        break;
                    case 'm':
                        processImport(line, begin, end, obj);
                        break;
                    case 'v':
                        processVertex(line, begin, end, obj);
                        break;
                    case 'u':
                        processUsage(line, begin, end, obj);
                        break;
                    case 'g':
                        processGroup(line, begin, end, obj);
                        break;
                    case 's':
                        processSmooth(line, begin, end, obj);
                        break;
                    case 'f':
                        processFace(line, begin, end, obj);
                        break;
                    case 'l':
                        processLine(line, begin, end, obj);
                        break;
                    case 'p':
                        processPoints(line, begin, end, obj);
                        break;
                    default:
                        if (debug) System.err.println("Unsupported OBJ command: " + line);
                        continue;
                }
            }
            reader.close();
		} catch (IOException e) {
		}

        // Only libraries still null are parsed, relative to the OBJ file's directory:
        // "models/Stadium5.obj" naming "stadium.mtl" loads "models/stadium.mtl".
        if (recurse) {
            int pos = path.lastIndexOf('/');
            String root = "";
            if (pos != -1) {
                root = path.substring(0, pos + 1);
            }

            for (ObjectMap.Entry<String, MaterialLib> e : obj.libraries) {
                if (e.value == null) {
                    String file = root + e.key;
                    // The key is already in the map, so this put only replaces its value.
                    obj.libraries.put(e.key, parseMtl(e.key, file));
                }
            }
        }

        models.put(key, obj);
        return obj;
    }

    /**
     * Returns the model stored under the given key, or null if there is none.
     *
     * @param key   The cache key
     *
     * @return the associated model
     */
    public ModelInfo getObj(String key) {
        if (this.models.containsKey(key)) {
            return this.models.get(key);
        }
        return null;
    }

    /**
     * Processes the given MTL file, returning the associated material library.
     *
     * The key for this asset is the path.
     *
     * @param path      The path to the MTL file
     * @return the material library for this file
     */
    public MaterialLib parseMtl(String path) {
        return parseMtl(path, path);
    }

    /**
     * Processes the given MTL file, returning the associated material library.
     *
     * The key for this asset is the assigned key, not the path
     *
     * @param key       The cache key
     * @param path      The path to the MTL file
     *
     * @return the material library for this file
     */
    public MaterialLib parseMtl(String key, String path) {
        BufferedReader reader = resolver.resolve(path).reader(1024);
        MaterialLib mtl = new MaterialLib();
        mtl.name = key;
        mtl.path = path;
        // Texture files resolve relative to the MTL file's directory: for "models/stadium.mtl" the
        // root is "models/", so "tex.png" becomes "models/tex.png".
        String root = "";
        int pos = path.lastIndexOf('/');
        if (pos != -1) {
            root = path.substring(0, pos + 1);
        }

        // A read failure ends parsing without notice and the library gathered so far is returned.
        try {
            while (reader.ready()) {
                String line = reader.readLine();

                int begin = 0;
                int end = line.length();
                while (begin != end && isSkippable(line.charAt(begin)))
                    begin++;

                if (begin == end)
                    continue;

                switch (line.charAt(begin)) {
                    case '#':
                        continue;
                    case 'n':
                        processMaterial(line, begin, end, mtl);
                        break;
                    case 'i':
                        processIllum(line, begin, end, mtl);
                        break;
                    // K covers Ka, Kd and Ks; processColor picks the slot from the second
                    // character.
                    case 'K':
                        processColor(line, begin, end, mtl);
                        break;
                    case 'N':
                        processShininess(line, begin, end, mtl);
                        break;
                    case 'm':
                    // Texture commands begin with map_ or bump, so both letters route to
                    // processTexture.
                    case 'b':
                        MaterialInfo.LightMap lm = processTexture(line, begin, end, mtl);
                        // Need to overwrite path in order to resolve
                        if (lm != null) {
                            lm.path = root+lm.name;
                            textures.put(lm.name, lm);
                        }
                        break;
                    default:
                        if (debug) System.err.println("Unsupported MTL command: " + line);
                        continue;
                }
            }
            reader.close();
        } catch (IOException e) {
        }

        materials.put(key, mtl);
        return mtl;
    }

    /**
     * Returns the material library stored under the given key, or null if there is none.
     *
     * @param key   The cache key
     *
     * @return the associated material library
     */
    public MaterialLib getMtl(String key) {
        if (this.materials.containsKey(key)) {
            return this.materials.get(key);
        }
        return null;
    }

    /**
     * Clears the asset caches.
     */
    public void clear() {
        textures.clear();
        materials.clear();
        models.clear();
    }

    // ***************************************************
    //  Internal helper functions
    // ***************************************************
    private void processObject(String line, int begin, int end, ModelInfo obj) {
        if (begin + 1 == end || !isSkippable(line.charAt(begin + 1))) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        int curr = begin + 1;
        while (curr != end && isSkippable(line.charAt(curr)))
            curr++;
        int name = curr;
        while (curr != end && !isSkippable(line.charAt(curr)) && line.charAt(curr) != '#')
            curr++;

        if (name == curr) {
            if (debug) System.err.println("Invalid object name: " + line.substring(begin, end));
            return;
        }

        String objname = line.substring(name, curr);
        // Every valid o line acquires a new group tagged with the object name.
        ModelInfo.Group group = obj.acquireGroup();
        group.object = objname;
    }

    private void processImport(String line, int begin, int end, ModelInfo obj) {
        String cmd = "mtllib";
        int next = cmd.length();
        // There must be room for the keyword, a separator and at least one more character.
        if (begin + next + 1 >= end) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        // A mismatched keyword at most prints a warning; the rest of the line is still read as a
        // library name, so every accepted line starting with m is treated as mtllib.
        String cmp = line.substring(begin, begin + next);
        if (!cmp.equals(cmd) && debug) {
            System.err.println("Unrecognized OBJ command: " + cmp);
        }

        int curr = begin + next;
        while (curr != end && isSkippable(line.charAt(curr)))
            curr++;
        int name = curr;
        while (curr != end && !isSkippable(line.charAt(curr)) && line.charAt(curr) != '#')
            curr++;

        if (name == curr) {
            if (debug) System.err.println("Invalid library name: %s" + line.substring(begin, end));
            return;
        }

        String mtllib = line.substring(name, curr);
        // The null value marks a library that is named but not loaded yet; parseObj with recurse,
        // or parseJson, fills it in.
        obj.libraries.put(mtllib, null);
    }

    private void processVertex(String line, int begin, int end, ModelInfo obj) {
        if (begin + 1 == end) {
            if (debug) System.err.println("Unrecognized vertex command: " + line.substring(begin, end));
            return;
        }

        char suff = line.charAt(begin + 1);
        // A bare v followed by whitespace is a position; vn and vt go to their own handlers.
        if (isSkippable(suff)) {
            float[] data = new float[3];
            int last = fillFloatArray(data, line, begin + 1, end);
            if (last == data.length + 1) {
                if (debug) System.err.println("Could not parse command: " + line.substring(begin, end));
                return;
            }

            obj.positions.ensureCapacity(3);
            // Only the first three numbers are read, so any extra value on the line is ignored.
            obj.positions.addAll(data);
        } else if (suff == 'n') {
            processNormal(line, begin, end, obj);
            return;
        } else if (suff == 't') {
            processTexCoord(line, begin, end, obj);
            return;
        } else if (debug) {
            System.err.println("Unsupported vertex command: " + line.substring(begin, end));
            return;
        }
    }

    private void processTexCoord(String line, int begin, int end, ModelInfo obj) {
        if (begin + 2 >= end || !isSkippable(line.charAt(begin + 2))) {
            if (debug) System.err.println("Unrecognized tex coord command: " + line.substring(begin, end));
            return;
        }

        float[] data = new float[2];
        int last = fillFloatArray(data, line, begin + 2, end);
        if (last == data.length + 1) {
            if (debug) System.err.println("Could not parse command: " + line.substring(begin, end));
            return;
        }

        // Flip texture coordinate to match UV system.
        data[1] = 1.0f-data[1];
        // Example: a v of 0.25 is stored as 0.75. Only the first two numbers are read, so a third
        // component is ignored.
        obj.texcoords.ensureCapacity(2);
        obj.texcoords.addAll(data);
    }

    private void processNormal(String line, int begin, int end, ModelInfo obj) {
        if (begin + 2 >= end || !isSkippable(line.charAt(begin + 2))) {
            if (debug) System.err.println("Unrecognized normal command: " + line.substring(begin, end));
            return;
        }

        float[] data = new float[3];
        int last = fillFloatArray(data, line, begin + 2, end);
        if (last == data.length + 1) {
            if (debug) System.err.println("Could not parse command: " + line.substring(begin, end));
            return;
        }

        obj.normals.ensureCapacity(3);
        obj.normals.addAll(data);
    }

    private void processUsage(String line, int begin, int end, ModelInfo obj) {
        String cmd = "usemtl";
        int next = cmd.length();
        if (begin + next + 1 >= end) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        // A mismatched keyword at most prints a warning, so every accepted line starting with u is
        // treated as usemtl.
        String cmp = line.substring(begin, begin + next);
        if (!cmp.equals(cmd) && debug) {
            System.err.println("Unrecognized OBJ command: " + cmp);
        }

        int curr = begin + next;
        while (curr != end && isSkippable(line.charAt(curr)))
            curr++;
        int name = curr;
        while (curr != end && !isSkippable(line.charAt(curr)) && line.charAt(curr) != '#')
            curr++;

        if (name == curr) {
            if (debug) System.err.println("Invalid material name: %s" + line.substring(begin, end));
            return;
        }

        // Remember that a usage command always start a new
        // child section (group)
        String usemtl = line.substring(name, curr);
        ModelInfo.Group group = obj.currentGroup();
        // While the current group is untouched and still has the empty material name, usemtl
        // labels that group instead of opening another one.
        if (group == null || group.touched || !group.material.equals("")) {
            group = obj.acquireGroup();
        }
        // obj.material follows the most recent usemtl, separately from the material stored on the
        // group.
        obj.material = usemtl;
        group.material = usemtl;
    }

    private void processGroup(String line, int begin, int end, ModelInfo obj) {
        if (begin + 1 == end || !isSkippable(line.charAt(begin + 1))) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        ModelInfo.Group group = obj.currentGroup();
        for (int curr = begin + 1; curr < end; ) {
            while (curr != end && isSkippable(line.charAt(curr)))
                curr++;
            int name = curr;
            while (curr != end && !isSkippable(line.charAt(curr)) && line.charAt(curr) != '#')
                curr++;

            if (name != curr) {
                // Every name on a g line is added as a tag; a new group is acquired only when
                // there is none or the current one is touched.
                if (group == null || group.touched) {
                    group = obj.acquireGroup();
                }
                group.tags.add(line.substring(name, curr));
                curr++;
            } else {
                curr = end;
            }
        }
    }

    private void processSmooth(String line, int begin, int end, ModelInfo obj) {
        if (begin + 1 == end || !isSkippable(line.charAt(begin + 1))) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        // The argument is read from exactly one character after the s, so extra spacing fails to
        // parse.
        int index = parseInt(line, begin + 2, end);
        // A non-numeric argument such as "off", or a literal -1, is rejected here and no group is
        // acquired.
        if (index == -1) {
            if (debug) System.err.println("Unrecognized index: " + line.substring(begin, end));
            return;
        }

        // Every accepted s line acquires a new group, even one that repeats the previous smoothing
        // index.
        ModelInfo.Group grp = obj.acquireGroup();
        grp.index = index;
    }

    private void processFace(String line, int begin, int end, ModelInfo obj) {
        if (begin + 1 == end || !isSkippable(line.charAt(begin + 1))) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        ModelInfo.Group group = obj.currentGroup();
        // A group holds one primitive kind. Faces reuse the current group only while its command
        // is 0 or GL_TRIANGLES, and lines only while it is 0 or GL_LINES; anything else acquires a
        // new group.
        if (group == null || group.command != 0 && group.command != GL20.GL_TRIANGLES) {
            group = obj.acquireGroup();
        }

        // Index will map vertex string to index in vextex array
        int curr = begin + 2;
        // Vertices are deduplicated per group, not per model. A position/texcoord/normal
        // combination already in this group reuses its local index, and a new one takes the next
        // slot, which starts at the current cache size.
        int cacheSize = group.vertCache.size;
        ShortArray findex = new ShortArray();
        while (curr < end) {
            ModelInfo.Vertex vertex = obj.acquireVertex();
            curr = parseVertex(line, curr, end, vertex);
            if (vertex.pindex == -1)
                continue;

            if (group.vertCache.containsKey(vertex)) {
                findex.add(group.vertCache.get(vertex, -1));
            } else {
                findex.add(cacheSize);
                group.vertices.add(vertex);
                group.vertCache.put(vertex, cacheSize++);
            }
        }

        // processUsage and processGroup acquire a new group only when touched is set, so a usemtl
        // or g line after these faces starts a group of its own.
        group.command = GL20.GL_TRIANGLES;
        group.touched = true;
        // Triangulate according to simple triangle fan algorithm.
        int f1 = findex.items[0];
        int f2 = findex.items[1];
        for (int ii = 2; ii < findex.size; ii++) {
            int f3 = findex.items[ii];
            group.indices.ensureCapacity(3);
            group.indices.add(f1);
            group.indices.add(f2);
            group.indices.add(f3);
            f2 = f3;
        }
    }

    private void processLine(String line, int begin, int end, ModelInfo obj) {
        if (begin + 1 == end || !isSkippable(line.charAt(begin + 1))) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        ModelInfo.Group group = obj.currentGroup();
        if (group == null || group.command != 0 && group.command != GL20.GL_LINES) {
            group = obj.acquireGroup();
        }

        // Index will map vertex string to index in vextex array
        int curr = begin + 2;
        int cacheSize = group.vertCache.size;
        ShortArray findex = new ShortArray();
        while (curr < end) {
            ModelInfo.Vertex vertex = obj.acquireVertex();
            curr = parseVertex(line, curr, end, vertex);
            if (vertex.pindex == -1)
                continue;

            if (group.vertCache.containsKey(vertex)) {
                findex.add(group.vertCache.get(vertex, -1));
            } else {
                findex.add(cacheSize);
                group.vertices.add(vertex);
                group.vertCache.put(vertex, cacheSize++);
            }
        }

        group.command = GL20.GL_LINES;
        group.touched = true;
        // Lines form a connected strip of segments. "l 1 2 3" with new vertices adds 0,1 then 1,2.
        int f1 = findex.items[0];
        for (int ii = 1; ii < findex.size; ii++) {
            int f2 = findex.items[ii];
            group.indices.ensureCapacity(2);
            group.indices.add(f1);
            group.indices.add(f2);
            f1 = f2;
        }
    }

    private void processPoints(String line, int begin, int end, ModelInfo obj) {
        if (begin + 1 == end || !isSkippable(line.charAt(begin + 1))) {
            if (debug) System.err.println("Unrecognized OBJ command: " + line.substring(begin, end));
            return;
        }

        ModelInfo.Group group = obj.currentGroup();
        if (group == null || group.command != 0 && group.command != GL20.GL_POINTS) {
            group = obj.acquireGroup();
        }

        // Index will map vertex string to index in vextex array
        int curr = begin + 2;
        int cacheSize = group.vertCache.size;
        ShortArray findex = new ShortArray();
        while (curr < end) {
            ModelInfo.Vertex vertex = obj.acquireVertex();
            curr = parseVertex(line, curr, end, vertex);
            if (vertex.pindex == -1)
                continue;

            if (group.vertCache.containsKey(vertex)) {
                findex.add(group.vertCache.get(vertex, -1));
            } else {
                findex.add(cacheSize);
                group.vertices.add(vertex);
                group.vertCache.put(vertex, cacheSize++);
            }
        }

        group.command = GL20.GL_POINTS;
        group.touched = true;
        // Points need no assembly; the group indices are the local vertex indices in the order
        // they were written.
        group.indices.addAll(findex.items, 0, findex.size);
    }

    // **************************************************
    //  Internal helper functions
    // **************************************************
    private void processMaterial(String line, int begin, int end, MaterialLib mtl) {
        String cmd = "newmtl";
        int next = cmd.length();
        if (begin + next + 1 >= end) {
            if (debug) System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
            return;
        }

        String cmp = line.substring(begin, begin + next);
        if (!cmp.equals(cmd) && debug) {
            System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
        }

        int curr = begin + next;
        while (curr != end && isSkippable(line.charAt(curr)))
            curr++;
        int name = curr;
        while (curr != end && !isSkippable(line.charAt(curr)) && line.charAt(curr) != '#')
            curr++;

        if (name == curr) {
            if (debug) System.err.println("Invalid material name: " + line.substring(begin, end));
            return;
        }

        String matname = line.substring(name, curr);
        // Later illum, Ns, K and map lines apply to mtl.currentInfo().
        MaterialInfo material = mtl.acquireInfo(matname);
        material.name = matname;
    }

    private void processIllum(String line, int begin, int end, MaterialLib mtl) {
        String cmd = "illum";
        int next = cmd.length();
        if (begin + next + 1 >= end) {
            if (debug) System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
            return;
        }

        String cmp = line.substring(begin, begin + next);
        if (!cmp.equals(cmd) && debug) {
            System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
        }

        // The value must start exactly one character after the keyword; extra spacing fails to
        // parse.
        int illum = parseInt(line, begin + next + 1, end);
        if (illum == -1) {
            if (debug) System.err.println("Unrecognized illum: " + line.substring(begin, end));
            return;
        }

        MaterialInfo material = mtl.currentInfo();
        if (material == null) {
            if (debug) System.err.println("MTL command on undefined material");
            return;
        }

        material.illum = illum;
    }

    private void processShininess(String line, int begin, int end, MaterialLib mtl) {
        String cmd = "Ns";
        int next = cmd.length();
        if (begin + next + 1 >= end) {
            if (debug) System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
            return;
        }

        String cmp = line.substring(begin, begin + next);
        if (!cmp.equals(cmd)) {
            // Other N commands, such as Ni (optical density), must not overwrite Ns.
            if (debug) System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
            return;
        }

        // As with illum, the number must start one character after the keyword.
        float shine = parseFloat(line, begin + next + 1, end);
        if (shine == Float.NEGATIVE_INFINITY) {
            if (debug) System.err.println("Unrecognized shininess: " + line.substring(begin, end));
            return;
        }

        MaterialInfo material = mtl.currentInfo();
        if (material == null) {
            if (debug) System.out.println("MTL command on undefined material");
            return;
        }

        material.Ns = shine;
    }

    private void processColor(String line, int begin, int end, MaterialLib mtl) {
        // Color type
        char suff = line.charAt(begin + 1);
        Color color;

        // Color lines before any newmtl are dropped.
        MaterialInfo material = mtl.currentInfo();
        if (material == null) {
            if (debug) System.out.println("MTL command on undefined material");
            return;
        }

        switch (suff) {
            case 'a':
                if (material.Ka == null) {
                    // Each color is created on first use and overwritten in place afterwards, so
                    // the last Ka, Kd or Ks line for a material wins.
                    material.Ka = new Color();
                }
                color = material.Ka;
                break;
            case 'd':
                if (material.Kd == null) {
                    material.Kd = new Color();
                }
                color = material.Kd;
                break;
            case 's':
                if (material.Ks == null) {
                    material.Ks = new Color();
                }
                color = material.Ks;
                break;
            default:
                if (debug) System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
                return;
        }

        // The component list must be separated from the two-letter command by whitespace.
        suff = line.charAt(begin + 2);
        if (!isSkippable(suff)) {
            if (debug) System.err.println("Unrecognized MTL command: " + line.substring(begin, end));
            return;
        }

        float[] data = new float[3];
        int last = fillFloatArray(data, line, begin + 2, end);
        if (last == data.length + 1) {
            if (debug) System.err.println("Could not parse command: " + line.substring(begin, end));
            return;
        }

        color.r = data[0];
        color.g = data[1];
        color.b = data[2];
        // Alpha is always set to opaque; the three components are copied without clamping.
        color.a = 1.0f;
    }

    private MaterialInfo.LightMap processTexture(String line, int begin, int end, MaterialLib mtl) {
        // Tokens are split on whitespace only.
        Array<String> tokens = new Array<String>();
        for (int curr = begin; curr != end; ) {
            while (curr != end && isSkippable(line.charAt(curr))) {
                curr++;
            }

            int name = curr;
            while (curr != end && !isSkippable(line.charAt(curr))) {
                curr++;
            }

            if (name != curr) {
                tokens.add(line.substring(name, curr));
            }
        }

        // A command with no file name returns null before the material is touched.
        if (tokens.size < 2) {
            return null;
        }

        MaterialInfo material = mtl.currentInfo();
        if (material == null) {
            if (debug) System.out.println("MTL command on undefined material");
            return null;
        }

        MaterialInfo.LightMap texture = material.acquireLightMap();
        if (tokens.get(0).equals("map_Ka")) {
            material.map_Ka = texture;
        } else if (tokens.get(0).equals("map_Kd")) {
            material.map_Kd = texture;
        } else if (tokens.get(0).equals("map_Ks")) {
            material.map_Ks = texture;
        } else if (tokens.get(0).equals("map_Kn") || tokens.get(0).equals("map_Bump") || tokens.get(0).equals("bump")){
            material.map_Kn = texture;
        } else {
            return null;
        }
        // The name is always the last token, so "map_Kd -clamp on tex.png" names tex.png.
        texture.name = tokens.get(tokens.size - 1);

        if (tokens.size > 2) {
            // Iterate and process options
            for (int ii = 1; ii < tokens.size - 1; ii++) {
                String tk = tokens.get(ii);
                if (tk.charAt(0) != '-') {
                    if (debug) System.out.println("Unrecognized texture command: " + tk);
                } else if (tk.equals("-blendu") || tk.equals("-blendv") ||
                        tk.equals("-cc") ||
                        tk.equals("-texres") ||
                        tk.equals("-imfchan")) {
                    if (debug) System.out.println("Unsupported texture option: " + tk);
                    ii++;
                } else if (tk.equals("-mm")) {
                    if (debug) System.out.println("Unsupported texture option: " + tk);
                    ii += 2;
                } else if (tk.equals("-o") || tk.equals("-s") || tk.equals("-t")) {
                    if (debug) System.out.println("Unsupported texture option: " + tk);
                    ii += 3;
                // Final texture wrap mode
                } else if (tk.equals("-clamp")) {
                    ii++;
                    // The guard keeps the file name from being read as the clamp value when -clamp
                    // has no argument of its own.
                    if (ii < tokens.size - 1) {
                        tk = tokens.get(ii);
                        if (tk.equals("on")) {
                            texture.wrapU = Texture.TextureWrap.ClampToEdge;
                            texture.wrapV = Texture.TextureWrap.ClampToEdge;
                        } else if (tk.equals("off")) {
                            texture.wrapU = Texture.TextureWrap.Repeat;
                            texture.wrapV = Texture.TextureWrap.Repeat;
                        } else {
                            if (debug) System.err.println("Unrecognized clamp option: " + tk);
                        }
                    }
                }
            }
        }

        return texture;
	}
	
	private int parseVertex(String line, int begin, int end, ModelInfo.Vertex vtx) {
        int curr = begin;
        while (curr != end && isSkippable(line.charAt(curr)))
            curr++;

        // Each index ends at a space, a slash or a comment
        int next = findEnd(line, curr, " /#");
        if (next == -1) {
            next = end;
        }
        try {
            // OBJ indices start at 1, so index 1 is stored as 0. Malformed text is stored as -1,
            // and callers drop any vertex whose position index is -1, which also happens to an
            // index written as 0.
            vtx.pindex = Integer.parseInt(line.substring(curr, next)) - 1;
        } catch (NumberFormatException e) {
            // Index malformed
            vtx.pindex = -1;
        }
        curr = next;

        // Texture and normal indices are optional. "5" sets only the position index, "5/2" also
        // sets a texture index, and "5//3" sets the texture index to -1 because the empty text
        // between the slashes fails to parse.
        if (curr != end && line.charAt(curr) == '/') {
            curr++;
        } else {
            return curr;
        }

        next = findEnd(line, curr, " /#");
        if (next == -1) {
            next = end;
        }
        try {
            vtx.tindex = Integer.parseInt(line.substring(curr, next)) - 1;
        } catch (NumberFormatException e) {
            // Maybe user forgot to supply texture index
            vtx.tindex = -1;
        }
        curr = next;

        if (curr != end && line.charAt(curr) == '/') {
            curr++;
        } else {
            return curr;
        }

        next = findEnd(line, curr, " /#");
        if (next == -1) {
            next = end;
        }
        try {
            vtx.nindex = Integer.parseInt(line.substring(curr, next)) - 1;
        } catch (NumberFormatException e) {
            // Maybe user forgot to supply normal index
            vtx.nindex = -1;
        }

        return next;
	}

    /**
     * Returns true if this character is whitespace or a null character
     */
    private static boolean isSkippable(char c) {
        // Because char is unsigned, c <= 0 matches only the null character; with tabs, spaces and
        // carriage returns also skippable, a trailing \r from CRLF line endings never ends up
        // inside a token.
        return c == ' ' || c == '\t' || c == '\r' || c <= 0;
    }

	/**
     * Fills the data array with the first data.length floating point
     * number retrieved from the line
     */
	private static int fillFloatArray(float[] data, String line, int begin, int end) {
        int index = 0;
        int curr = begin;
        while (index < data.length) {
            while (curr != end && isSkippable(line.charAt(curr)) && line.charAt(curr) != '#') {
                curr++;
            }
            if (curr == end || line.charAt(curr) == '#') {
                index = data.length+1;
            }

            // We have something to read
            int next = findEnd(line, curr, " #");
            if (next == -1) {
                next = end;
            }

            try {
                data[index++] = Float.parseFloat(line.substring(curr, next));
                curr = next;
            } catch (NumberFormatException e) {
                // Unable to parse, skip
                index = data.length+1;
            }
        }
        // Callers compare the result with data.length + 1, the value set on a parse failure.
        return index;
    }

    /**
     * Returns the first integer on the line
     */
	private static int parseInt(String line, int begin, int end) {
        int next = findEnd(line, begin, " #");
        if (next == -1) {
            next = end;
        }

        try {
            return Integer.parseInt(line.substring(begin, next));
        } catch (NumberFormatException e) {
            // -1 doubles as the failure value, so callers cannot tell a written -1 from unparsable
            // text. The number must start exactly at begin, since leading spaces make the parse
            // fail.
            return -1;
        }
    }

    /**
     * Returns the first floating point number on the line
     */
	private static float parseFloat(String line, int begin, int end) {
        int next = findEnd(line, begin, " #");
        if (next == -1) {
            next = end;
        }

        try {
            return Float.parseFloat(line.substring(begin, next));
        } catch (NumberFormatException e) {
            // Negative infinity signals failure, so a value written as "-Infinity" is treated the
            // same as unparsable text.
            return Float.NEGATIVE_INFINITY;
        }
    }

    /**
     * Returns the first of the given markers in the line after begin
     */
	private static int findEnd(String line, int begin, String markers) {
        int ret = -1;
        // Keep the earliest position of any marker
        for (int ii = 0; ii < markers.length(); ii++) {
            // The earliest hit across all markers wins, and -1 means none occur after begin.
            // Example: findEnd("1/2 3", 0, " /#") returns 1.
            int pos = line.indexOf(markers.charAt(ii),begin);
            if (ret == -1) {
                ret = pos;
            } else if (pos != -1 && pos < ret) {
                ret = pos;
            }
        }
        return ret;
    }
}
