package info.bralenor.files.utils;

public abstract class CancelableTask {
  
  /**
   * Starts true; deactivate clears it under the instance lock.
   */
  protected boolean active = true;
  
  public synchronized void deactivate(){
    active = false;
  }
  
  public abstract String transform(String localPath, String originalSize);
  public abstract void process(String iconURI, String iconPath);

}
