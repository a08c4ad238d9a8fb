/*
 * Base for archive extract and compress tasks; deactivate clears the shared active flag under the
 * object lock.
 */
package info.bralenor.files.utils;

public abstract class CancelableTask {
  
  protected boolean active = true;
  
  public synchronized void deactivate(){
    active = false;
  }
  
  public abstract String extract(String archivePath, String outputDir);
  public abstract void compress(String sourcePath, String outputDir);

}
