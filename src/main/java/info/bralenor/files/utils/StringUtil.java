/*
 * Helpers for path and URL strings, file name parts, size formatting, stream and HTTP entity
 * reading, hashing and DES encryption. Most path helpers treat "/" as the only separator and strip
 * at most one trailing slash before looking at the last segment. The DES key lives in a static
 * field that initKey fills, so initKey must run before encrypt or decrypt. Many methods log or
 * swallow their exceptions and return null or an empty string, while the entity readers rethrow
 * any failure unchanged through sneakyThrow.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class StringUtil {

   public static String TAG = "StringUtil";

	/**
	 * Reads the MediaStore DATA column for a content Uri. It returns null when the cursor is null
	 * or when any exception occurs, such as getString failing on an empty result.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		
		try {
			
			 Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
			 
			 if(cursor != null ) {
					
		         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		         cursor.moveToFirst();
		         result = cursor.getString(column_index);
		         cursor.close();
		    }
			
		} catch (Exception e) {
			
		}
		return result;
	}
   
   
   private static SecretKey key = null;
   
   /**
    * Builds the DES key into the static key field; on failure the error is logged and key keeps
    * its previous value.
    */
   public static void initKey() {
      
      try {
         String uniqueKey = "";
         byte[] keyBytes = uniqueKey.getBytes("UTF8");
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         key = skf.generateSecret(keySpec);
         
      } catch (Exception e) {
         Logger.error(TAG, "Secret error "+e.toString());
      }
      
   }
   
   /**
    * DES-encrypt string
    * 
    * @param input
    * @return
    */
   public static String encrypt(String input) {
      
      String result = null;
      
      try {
         
         byte[] inText = input.getBytes("UTF8");
         // The bare "DES" transformation uses the provider's default mode and padding, and decrypt
         // uses the same string, so the two must stay in step.
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(Cipher.ENCRYPT_MODE, key);
         byte[] encrypted = cipher.doFinal(inText);
         result = Base64Util.encode(encrypted);
         
      } catch (Exception e) {
         Logger.error(TAG, "DatabaseHelper "+e.toString());
      }
      
      // null when any step in the try fails.
      return result;
   }
   
   /**
    * Decrypt DES encrypted string
    * 
    * @param cipherText
    * @return
    */
   public String decrypt(String cipherText) {

      String result = "";

      
      try {

         byte[] outText = Base64Util.decode(cipherText);
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(Cipher.DECRYPT_MODE, key);
         outText = cipher.doFinal(outText);
         
      
         result = new String(outText,"UTF8");
         
      
      } catch (Exception e) {
         Logger.error(TAG, "DatabaseHelper "+e.toString());
      }
      
      
      // Returns an empty string rather than null on any failure, unlike encrypt.
      return result;
   }

	   
	/**
	 * Strip \n and \r
	 * 
	 */
	public static String stripLineBreaks(String s) {

		// Trims the ends first, then removes every CR and LF inside as well: " a\r\nb " becomes
		// "ab".
		return s.trim().replace("\n", "").replace("\r", "");
	}
   
	/**
	 * Creates a hex digest of the message
	 * 
	 */
	public static String hash(String message) {
		
		String result = "";
		
		if (message == null) {
			return result;
		}
		
		try {
	          MessageDigest md = MessageDigest.getInstance("MD5");
	          // getBytes without a charset uses the platform default, so non-ASCII input is hashed
	          // in that encoding.
	          md.update(message.getBytes());
	          byte[] mb = md.digest();
	          StringBuffer sb = new StringBuffer();
	          
	          for (int i = 0; i < mb.length; i++) {
	              // Masking with 0xff turns the signed byte into 0 to 255 before hex formatting,
	              // so byte -1 becomes "ff".
	              sb.append(Integer.toHexString(mb[i] & 0xff));
	          }
	          
	          result = sb.toString();
	          
		} catch (NoSuchAlgorithmException e) {
              e.printStackTrace();
		} catch (NullPointerException e) {
              e.printStackTrace();
		}
			
		return result;
   }

	
   /**
    * Encode content to string 
    * 
    * @param entity
    * @param actualcontentlength
    * @return
    * @throws IOException
    */
   public static String entityToString(final HttpEntity entity, long actualcontentlength) {
     // Both the IllegalArgumentExceptions below and any IOException from reading leave through
     // sneakyThrow unchanged, so callers get them without a throws clause.
     try {
       if (entity == null) {
           throw new IllegalArgumentException("HTTP entity may not be null");
       }
       String result = "";
       InputStream instream = entity.getContent();
       if (instream == null) {
           return "";
       }
       // The check uses the entity's declared length, while the buffer below is sized from the
       // caller's actualcontentlength.
       if (entity.getContentLength() > Integer.MAX_VALUE) {
           throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
       }
       final ByteArrayBuffer buffer = new ByteArrayBuffer((int) actualcontentlength);
       try {
           byte[] tmp = new byte[4096];
           int l;
           long bytesRead = 0;
           // Stops at end of stream or once actualcontentlength bytes have been read. The last
           // read of up to 4096 bytes is appended whole, so up to 4095 extra bytes can be kept,
           // and a limit of 0 reads nothing.
           while (bytesRead < actualcontentlength && (l = instream.read(tmp)) != -1) {
               buffer.append(tmp, 0, l);
               bytesRead += l;
           }
       } finally {
           instream.close();
       }
       // Decoded with the platform default charset.
       result = new String(buffer.toByteArray());

       return result;
     } catch (Throwable t) {
       throw sneakyThrow(t);
     }
   }

   
   /**
    * Encode content to bytes
    * 
    * @param entity
    * @param actualcontentlength
    * @return
    * @throws IOException
    */
   public static byte[] entityToBytes(final HttpEntity entity, long actualcontentlength) {
     try {

       if (entity == null) {
           throw new IllegalArgumentException("HTTP entity may not be null");
       }

       InputStream instream = entity.getContent();
       if (instream == null) {
           return new byte[]{};
       }
       if (entity.getContentLength() > Integer.MAX_VALUE) {
           throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
       }

       // Same read loop as entityToString, but it returns the raw bytes without decoding them.
       final ByteArrayBuffer buffer = new ByteArrayBuffer((int) actualcontentlength);
       try {
           byte[] tmp = new byte[4096];
           int l;
           long bytesRead = 0;
           while (bytesRead < actualcontentlength && (l = instream.read(tmp)) != -1) {
               buffer.append(tmp, 0, l);
               bytesRead += l;
           }
       } finally {
           instream.close();
       }
       
  
       return buffer.toByteArray();
     } catch (Throwable t) {
       throw sneakyThrow(t);
     }
   }
   
   
   public static String readStream(InputStream stream) {
      
      StringBuilder sb = new StringBuilder();
      
      try {
         
         // InputStreamReader without a charset decodes with the platform default.
         BufferedReader r = new BufferedReader(new InputStreamReader(stream));
         String line;
         while ((line = r.readLine()) != null) {
             // readLine drops "\n", "\r" and "\r\n", so every line, the last one included, ends
             // with a single "\n"; an empty stream gives "".
             sb.append(line+"\n");
         }

         stream.close();
         return sb.toString();
         
      } catch (Exception e) {
         Logger.error(TAG, "ERROR"+e.toString());
         // Returns whatever lines were read before the error.
         return (sb != null && sb.length() > 0 ? sb.toString() : "");
      }
   }
   
   /**
    * Urldecode string
    * 
    * @param url
    * @return
    */
   public static String urlDecode(String url) {
      
      // When decoding throws IllegalArgumentException the input comes back unchanged, because
      // fileName already holds it.
      String fileName = url;
      
      try {
         fileName = UrlCodec.decode(url, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Falls back to the one-argument decode, which uses the platform default charset.
         fileName = URLDecoder.decode(url);
      } catch(IllegalArgumentException e ) {
         
      }
      
      return fileName;
   }
   
   /**
    * Extract file name from full url
    * 
    * @param url
    * @return
    */
   public static String getFileNameFromUrl(String url) {
      
      URL urlobj = null;
      // Stays "" when the URL is malformed.
      String file = "";
      
      try {
         urlobj = new URL(url);
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }
      
      if(urlobj != null) {
         // URL.getFile returns the path plus any query string, for example "/a.txt?x=1".
         file = urlobj.getFile();
         
         try {
           file = UrlCodec.decode(file, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            file = URLDecoder.decode(file);
         }
         
         if(file.endsWith("/")) {
            file = file.substring(0, file.length()-1);    
         }
         
         // With one trailing slash removed first, "/dir/sub/" gives "sub" and "/" gives "".
         file = file.substring(file.lastIndexOf("/")+1);
      }
      
      return (file != null ? file : "");
   }
   
   /**
    * Extract file name from full path
    * 
    * @param url
    * @return
    */
   public static String getFileNameFromURL(URL urlObject ) {
      
      // Same steps as getFileNameFromUrl, applied to a URL that is already parsed.
      String file = urlObject.getFile();
      
      try {
        file = UrlCodec.decode(file, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         file = URLDecoder.decode(file);
      }
      
      if(file.endsWith("/")) {
         file = file.substring(0, file.length()-1);    
      }
      
      file = file.substring(file.lastIndexOf("/")+1);
      
      return file;
   }
   
   /**
    * Get a file name from a path
    * 
    * @param path
    * @return
    */
   public static String getFileNameFromPath(String path) {
      
      String file = "";
      
      // A null path returns "". A name with no slash comes back whole, because lastIndexOf gives
      // -1 and the substring starts at 0; "/a/b/" gives "b".
      if(path != null) {
         
         if(path.endsWith("/")) {
            path = path.substring(0, path.length()-1);    
         }
         
         file = path.substring(path.lastIndexOf("/")+1);
      }
            
      return file;
   }
   
   /**
    * Get the decoded filename from path
    * 
    * @param path
    * @return
    */
   public static String getDecodedFileName(String path) {
      
      String file = null;
      
      if(path.endsWith("/")) {
         path = path.substring(0, path.length()-1);    
      }
      
      // Splits before decoding, so only the raw "/" characters separate segments.
      file = path.substring(path.lastIndexOf("/")+1);
      file = urlDecode(file);
      
      return file;
   }
   
   
   /**
    * Get the extension of a file name
    * @param path
    * @return
    */
   public static String getFileExtension(String path) {
      // Everything after the last dot, lowercased: "Photo.JPG" gives "jpg". With no dot the whole
      // string comes back lowercased, and a dot in a directory name, as in "/a.b/c", gives "b/c".
      return path.substring(path.lastIndexOf(".")+1).toLowerCase();
   }
   
   /**
    * Get the file name without the extension, or the whole name if it has none
    * 
    * @param path
    * @return
    */
   public static String getFileBaseName(String path) {
      
      String file = getFileNameFromPath(path);
      // Strips only the last extension: "/x/archive.tar.gz" gives "archive.tar"; a name with no
      // dot is returned whole.
      return file.lastIndexOf(".") < 0 ? file : file.substring(0, file.lastIndexOf("."));
   }
   
   
   /**
    * Get path without file name or directory name
    * 
    * @param path
    * @return
    */
   public static String getParentPath(String path) {
   
      if(path.endsWith("/")) {
         path = path.substring(0, path.length()-1);    
      }
      
      // Keeps the trailing slash: "/a/b/" and "/a/b.txt" both give "/a/", and a path with no slash
      // gives "".
      return path.substring(0, path.lastIndexOf("/")+1);
   }
   
   /**
    * Format bytes to readable file size
    * 
    * @param bytes
    * @return
    */
   public static String formatFileSize(final Double bytes) {

       String result = null;

       // Auto-unboxes bytes, so a null argument throws here, outside the try.
       if (bytes == 0) {
           return "0 bytes";
       }

       String name[] = new String[7];
       name[0] = "bytes";
       name[1] = "KB";
       name[2] = "MB";
       name[3] = "GB";
       name[4] = "TB";
       name[5] = "PB";
       name[6] = "EB";


       try {

           // Counts whole steps of 1024: 1536 gives 1, so "2 KB"; 5242880 gives 2, so "5.00 MB".
           // Values below 1 give a negative index and values of 1024^7 or more give index 7, and
           // the catch turns either into "".
           int digitGroups = (int) (Math.floor((Math.log(bytes)) / (Math.log(1024))));
           // Bytes and KB are shown as whole numbers and larger units with two decimals;
           // String.format uses the default locale, so the decimal mark may be a comma.
           if (digitGroups > 1) {
               result = String.format("%.2f %s", bytes / Math.pow(1024, digitGroups), name[digitGroups]);
           } else {
               result = String.format("%.0f %s", bytes / Math.pow(1024, digitGroups), name[digitGroups]);
           }
       } catch (Exception e) {
           result = "";
       }
       return result;
    }
   
   /**
    * Trim duplicate slashes (should not occur - just to be sure)
    * 
    * @param path
    * @return
    */
   public static String normalizePath(String path) {
      
      // Collapses leading runs of slashes to one and strips all trailing slashes except a lone
      // root: "//a//" becomes "/a" and "///" becomes "/". Slashes in the middle are left as they
      // are.
      while(path.startsWith("//")) {
         path = path.substring(1);
      }
      
      while(path.endsWith("/") && !path.equals("/")) {
         path = path.substring(0, path.length() - 1);
      }
      
      return path;
   }
   
   public static ArrayList toList(String... values) { 
      ArrayList container = new ArrayList(); 
      // Copies the varargs array into a new raw ArrayList; calling with no arguments gives an
      // empty list.
      Collections.addAll(container, values); 
      return container; 
   }
   
   /**
    * Extract parent directory from path
    * 
    * @param path
    * @return
    */
   public static String getParentDirectory(String path) {
      
      String parent = "";
      
      if(path.endsWith("/")) {
         path = path.substring(0, path.length()-1);
      }
      
      // For "/a/b/c/": the trailing slash is stripped and the split gives "", "a", "b", "c". The
      // last part is dropped and each remaining part is joined with a following slash, giving
      // "/a/b/".
      String[] parts = path.split("/");
      
      ArrayList list = toList(parts);
      if(parts.length > 0) {
         // parts.length-1 is an int, so this removes by index, not by value; a path with no slash
         // gives "".
         list.remove(parts.length-1);    
      }
      
      
      Iterator iter = list.iterator();
      while(iter.hasNext()) {
         parent = parent + iter.next()+"/";
      }
      
      return parent;
   }
   
   /**
    * Strip trailing slash
    * 
    * @param name
    * @return
    */
   public static String stripTrailingSlash(String name) {
      
      if(name.endsWith("/")) {
         name = name.substring(0, name.length()-1);
      }
      
      return name;
   }
   
   public static String getFragment(String path) {
      String fragment = "";
 
      // pos > 0, so a "#" at index 0 does not count and "" is returned; "file#2" gives "2".
      int pos = path.indexOf("#");
      if(pos > 0) {
         fragment = path.substring(pos+1);
      }
   
      return fragment;
   } 
   
   
   public static String stripFragment(String path) {
      
      int pos = path.indexOf("#");
      // Same index rule as getFragment: a leading "#" leaves the path unchanged.
      if(pos > 0) {
         path = path.substring(0, pos);
      }
   
      return path;
   }
   
   /**
    * Remove leading / from child and append child to parent dir
    * 
    * @param dir
    * @param child
    * @return
    */
   public static String joinPath(String dir, String child) {
      
      // Adds one separator and drops one leading slash from child, so ("/a", "/b") gives "/a/b". A
      // null dir is logged and still concatenated, giving the text "null" followed by child.
      if(dir != null) {
         
         if(!dir.endsWith("/")) {
            dir += "/";
         }
   
         if(child.startsWith("/")) {
            child = child.substring(1);
         }
         
      } else {
         Logger.error(TAG, "folder is null!!!");
      }
      
      return dir+child;
   }
   
   public static String ensureTrailingSlash(String dir) {
      
      if(dir != null) {
         
         if(!dir.endsWith("/")) {
            dir += "/";
         }    
      }

      return dir;
   }
   
   public static String ensureLeadingSlash(String path) {
      
      if(!path.startsWith("/")) {
         return "/" + path;
      }
      
      return path;
   }
   
   public static String join(String[] arr, String delimiter) {
      
      StringBuilder builder = new StringBuilder();
      
      int count = 0;
      for(String s: arr) {
         builder.append(s);
         count++;
         // The delimiter goes only between elements: {"a","b"} with "," gives "a,b", and an empty
         // array gives "".
         if(count != arr.length) {
            builder.append(delimiter);
         }
      }
      
      return builder.toString();
   }

   /**
    * Rethrows a checked exception without declaring it
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original Throwable, checked or not, is thrown as it is.
      // The RuntimeException return type lets callers write throw sneakyThrow(t) to end the
      // method.
      throw (T) thrown;
   }

   public static String decodeUrl(String url) {
      return urlDecode(url);
   }
}
