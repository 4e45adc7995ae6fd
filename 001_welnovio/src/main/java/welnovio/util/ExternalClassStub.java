package welnovio.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

import welnovio.mml.MMLException;

/**
 *  Stub for an external class, supporting runtime dynamic method 
 *  execution.
 *
 */

 public class ExternalClassStub {

    private String		_externalClassName;
    private Class  		_externalClass;
	boolean		  		_debug = true;
	HashMap 	  		_methods = new HashMap();
	HashMap 	  		_declarations = new HashMap();
	Object 		  		_instance;

    /**
     * If the class cannot be found, _externalClass stays null. The failure surfaces as an
     * MMLException on the first execMethod call.
     */
    public ExternalClassStub(String className){
        _externalClassName = className;
        _externalClass = constructExternalClass();
    }
    
    /**
     * helper method for users to add a method passing in its id and declaration
     *
     * @params	id an arbitrary string used to identify the method
     *  		declaration a String containing the method name and 
     *   		its parameter type list (spaces are ignored), 
     *			Example: "stringOut(java.lang.String)"
     *
     **/

    public Method addMethod(String id, String declaration) throws MMLException {
        // The class name is prepended so stringToMethod can resolve the full declaration. Reusing
        // an id replaces the earlier method.
        String decl = _externalClassName + "." + declaration;
        Method m = stringToMethod(decl);
        if (m == null) throw new MMLException("Method not found: " + decl);
        _methods.put(id, m);
        _declarations.put(id, decl);
        return m;
    } // addMethod

    private void instantiate() throws MMLException {

    	// One instance, created through the public no-argument constructor on first use, serves
    	// every later call.
    	if (_instance == null) {
    
			try {
				_instance = _externalClass.newInstance();
			} catch (NullPointerException exc) {
				if( _debug ) exc.printStackTrace();
			} catch (IllegalAccessException exc) {
				if( _debug ) exc.printStackTrace();
			} catch (InstantiationException exc) {
				if( _debug ) exc.printStackTrace();
			}
			if (_instance == null) throw new MMLException("External class not found: " + _externalClassName);
		}

    } // instantiate

    /*
     * constructs the external class of the name provided 
     * in the constructor 
     */
    private Class constructExternalClass(){
        Class c = null;
        try {
        	c = Class.forName(_externalClassName);
        } catch (ClassNotFoundException exc) {
			if (_debug) exc.printStackTrace();
        }
        return c;
    }

    /*
     * executes the external class method registered 
     * under the given id by addMethod 
     * @param method_id method identifier
     * @param args an array of object parameters (primitives already 
     *             wrapped in their wrapper classes)
     * @return a wrapped object 
     */
    public Object execMethod(String method_id, Object[] args) throws MMLException {
		// Instantiation runs first, so a missing class is reported even for an unregistered id.
		instantiate();

        Method m = (Method) _methods.get(method_id);
        Object o = null;

        if (m == null) {
			throw new MMLException("Unrecognized method: " + method_id + " for class " + _externalClassName);
		} else {
			try {
				o = m.invoke(_instance, args);
	        } catch (IllegalAccessException exc){
				if(_debug) exc.printStackTrace();
				throw new MMLException(exc.toString());
	        } catch (IllegalArgumentException exc){
				if(_debug) exc.printStackTrace();
				throw new MMLException(exc.toString());
	        } catch (InvocationTargetException exc){
				if(_debug) exc.printStackTrace();
				// Reports the exception thrown by the invoked method, not the reflection wrapper.
				throw new MMLException(exc.getTargetException().toString());
	        }
        }
        return o;
    }
    
    
    /** 
     * Converts a string declaration into the <code>Method</code> it names.
     * Spaces are removed, then the class name, method name and the
     * comma-separated list of parameter class names are extracted.
     * 
     * @params		declaration A string containing the class name, method name and parameter type list
     *				Example: "java.lang.String.valueOf(java.lang.Object)"
     * @returns		a <code>Method</code> object
     **/
    
     public Method stringToMethod(String declaration) throws MMLException {
		if ( _debug ) SimIO.print("parsing declaration: " + declaration);
        
        // this code must unfortunately be done in several steps to deal with the
		// possibility of spaces inside the parentheses of the declaration.

        StringTokenizer t = new StringTokenizer(declaration, " ", false);

		// All spaces are removed first, so "valueOf( java.lang.Object )" parses like the compact
		// form.
		String s = "";
		while (t.hasMoreTokens()) s += t.nextToken();
        String pre, post;
        t = new StringTokenizer(s,"(",false);
        pre = t.nextToken();
        post = t.nextToken();
        // The last dot-separated part is the method name and the rest is the class.
        // "java.lang.String.valueOf" gives class "java.lang.String" and method "valueOf".
        t = new StringTokenizer(pre,".",false);
        String c = t.nextToken();
		int count = t.countTokens();
		for (int i = 0; i < (count - 1); i++)
			c += "." + t.nextToken();
	  	String m = t.nextToken();
		t = new StringTokenizer(post,",)",false);
		count = t.countTokens();
		// Collect the parameters in this array of String.
		String[] a;

		// An empty list "()" leaves param null, which getMethod treats as no parameters.
		if (count == 0)         
			a = null;
		else a = new String[count];
		
		int x=0;
		while (t.hasMoreTokens()) {
			a[x++] = t.nextToken();
		}
		
		Class clas = null;
		try {
			clas = Class.forName(c);
		} catch (ClassNotFoundException exc) {
			throw new MMLException(" Class " + c + " does not exist!");
		}
	
		Class[] param;
		if (a == null) param = null;
		else param = new Class[a.length];

		for (int i = 0; i < count; i++) {

			// Converts to the binary name Class.forName expects: "java.lang.String[][]" becomes
			// "[[Ljava.lang.String;". Primitive names such as "int" are not resolved and raise
			// MMLException.
			if (a[i].endsWith("[]")) { // deal with array parameters
			    a[i] = "[L"+a[i].substring(0,a[i].length()-2);
			    while (a[i].endsWith("[]")) 
				   a[i] = "["+a[i].substring(0,a[i].length()-2);
			    a[i] += ";";
			}
			try{
				param[i] = Class.forName(a[i]);
			}
			catch(ClassNotFoundException exc){
				throw new MMLException("Class " + a[i] + " does not exist!");
			}
		}

		Method method = null;
		try{
			// Only public methods, including inherited ones, are found.
			method = clas.getMethod(m, param);
		} catch( NoSuchMethodException exc) {
				throw new MMLException("Method " + m + " does not exist!");
		}
		return method;	

	} // stringToMethod
	
} // class ExternalClassStub
