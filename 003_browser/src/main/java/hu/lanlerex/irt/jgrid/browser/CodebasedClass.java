/*
 * Holds a class name together with either a list of codebase URLs or a plain class loader, and
 * loads the named class on demand, recording whether that worked. Every load goes through load(),
 * which picks a new URLClassLoader over the URLs (with the parent) in codebase mode, and otherwise
 * the given loader or this class's own loader. Custom serialization writes only the mode, name,
 * URLs and loaded flag; on read, a true flag makes load() run again, so the Class is resolved anew
 * in the receiving JVM.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

class CodebasedClass implements Serializable {
  static final long serialVersionUID = 473661870412936422L;
  private String className;
  private Vector codebaseURLs;
  /**
   * Set true only by the URL-array constructor; it decides which branch load() takes.
   */
  private boolean useCodebase;
  /**
   * Transient state is not serialized, so after readObject parent and loader are null and the
   * Class comes only from a fresh load().
   */
  private transient Class loadedClass = null;
  private transient ClassLoader parent = null;
  private transient ClassLoader loader = null;
  private transient boolean loaded = false;
  public CodebasedClass() {
  }

  /**
   * Codebase mode is off here, so URLs added later are stored but ignored by load().
   */
  public CodebasedClass(String className, ClassLoader loader, boolean init){
    this.className = className;
    this.loader = loader;
    this.codebaseURLs = new Vector();
    useCodebase = false;
    if (init) {
      load();
    }
  }

  public void addCodebaseURL(URL url) {
    codebaseURLs.add(url);
  }

  public boolean removeCodebaseURL(URL url) {
    return codebaseURLs.remove(url);
  }

  public URL[] getCodebaseURLs() {
    return (URL[]) codebaseURLs.toArray(new URL[0]);
  }

  /**
   * If oldURL is absent nothing is removed but newURL is still appended. Reload must clear loaded
   * first because load() returns at once when loaded is true; without reload the old flag is
   * returned unchanged.
   */
  public boolean changeCodebaseURL(URL oldURL, URL newURL, boolean reload) {
    codebaseURLs.remove(oldURL);
    codebaseURLs.add(newURL);
    if (reload) {
      this.loaded = false;
      return this.load();
    } else {
      return loaded;
    }
  }

  public boolean setClassName(String className, boolean init) {
    if (this.className.equals(className)){
      return loaded;
    } else {
      this.className = className;
      this.loaded = false;
      if (init){
        return this.load();
      } else {
        return false;
      }
    }
  }

  public CodebasedClass(String className, URL[] codebaseURLs, ClassLoader parent,
                 boolean init) {
    this.className = className;
    this.codebaseURLs = new Vector(codebaseURLs.length);
    for (int i=0; i< codebaseURLs.length; i++) {
      this.codebaseURLs.add(codebaseURLs[i]);
    }
    this.parent = parent;
    useCodebase = true;
    if (init) {
      try {
        // Class.forName with true runs static initializers; a missing class leaves loaded false
        // and is not reported.
        loadedClass = Class.forName(className, true, new URLClassLoader(codebaseURLs, parent));
        loaded = true;
      } catch (ClassNotFoundException ex) {
      }
    }
  }

   public boolean load() {
     if (loaded == true) {
       return true;
     }
     if (useCodebase) {
       try {
         // A new URLClassLoader is built on each real load, so URL changes take effect after
         // loaded is cleared.
         loadedClass = Class.forName(className, true, new URLClassLoader( (URL[]) codebaseURLs.toArray(new URL[0]), parent));
         loaded = true;
       } catch (ClassNotFoundException ex) {
       }
     } else {
       try {
         // With no loader given, the loader that defined CodebasedClass is used.
         loadedClass = Class.forName(className, true, loader != null ? loader : this.getClass().getClassLoader());
         loaded = true;
       } catch (ClassNotFoundException ex) {
       }
     }
     return loaded;
   }

   public Class getLoadedClass() {
     return loadedClass;
   }

   public String getClassName() {
     return className;
   }

   public String toString() {
     if (loaded) {
       return className;
     } else {
       // The prefix marks a class that has not been loaded, for display in lists.
       return "[!] " + className;
     }
   }

   /**
    * Serialization: CodebasedClass
    * @param out ObjectOutputStream
    * @throws IOException
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
     // The write order must match the read order in readObject.
     out.writeBoolean(useCodebase);
     out.writeObject(className);
     out.writeObject(codebaseURLs);
     out.writeBoolean(loaded);
   }

  /**
   * Unserialization: CodebasedClass
   * @param in ObjectInputStream
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    useCodebase = in.readBoolean();
    className = (String) in.readObject();
    codebaseURLs = (Vector) in.readObject();
    // If load() fails here, loaded stays false and the object is still deserialized.
    boolean ld = in.readBoolean();
    if (ld) {
      load();
    } else {
      loaded = false;
    }

  }

  public boolean isAvailable() {
     return loaded;
   }
}
