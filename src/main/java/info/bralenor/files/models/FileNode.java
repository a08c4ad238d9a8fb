/*
 * A plain data holder for one node in a file tree: a raw attribute map, a raw list of children, a
 * name, a path and a separate raw list of files. Every field starts as null and is filled only
 * through the setters.
 */
package info.bralenor.files.models;

import java.util.ArrayList;
import java.util.HashMap;

public class FileNode {
    
	public FileNode(){}
	
    private HashMap attributes = null;
    private ArrayList children = null;
    private String name = null;
    private String path = null;
    
    
    /**
     * Kept apart from children. setFiles stores the caller's list itself rather than a copy, so
     * later changes to that list show through getFiles.
     */
    private ArrayList files = null;
    
	public HashMap getAttributes() {
		return attributes;
	}
	public void setAttributes(HashMap attributes) {
		this.attributes = attributes;
	}
	
	public ArrayList getChildren() {
		return children;
	}
	public void setChildren(ArrayList children) {
		this.children = children;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public ArrayList getFiles() {
		return files;
	}
	public void setFiles(ArrayList childs) {
		this.files = childs;
	}
}
