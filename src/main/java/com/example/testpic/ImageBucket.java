/*
 * Groups ImageItem entries under a bucket name; count is set separately and is not derived from
 * imageList.
 */
package com.example.testpic;

import java.util.List;

public class ImageBucket {  
    public int count=0;  
    public String bucketName;  
    public List<ImageItem> imageList; 
}
