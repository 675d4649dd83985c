/*
 * Upload settings from the config: access key, policy and signature strings, the upload path, a
 * key prefix, and the maximum image file size as a long.
 */
package com.sollera.app.model;

import com.google.gson.annotations.SerializedName;

public class Uploads
{
	@SerializedName("access_key")
	public String accessKey;
	
	@SerializedName("policy")
	public String policy;
	
	@SerializedName("signature")
	public String signature;
	
	@SerializedName("upload_path")
	public String uploadPath;

	@SerializedName("key_prefix")
	public String keyPrefix;
	
	@SerializedName("max_image_file_size")
	public long maxImageFileSize;
}
