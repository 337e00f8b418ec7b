package com.ixnezo.skin;

/**
 * A skin package: its asset name and the path of its copy in the app's files.
 */
public class Skin
{
	public String Name;
	public String Path;

	public Skin(String name, String path)
	{
		this.Name = name;
		this.Path = path;
	}
}
