/*
 * Lets the user pick one image or a folder through a Swing file chooser and loads the result into
 * a MotionImagesNew, keyed by an id parsed from each file name. When asked, it also reads ".pol"
 * polygon files from the image's folder whose second underscore-separated field equals that id,
 * and attaches them as regions. It then opens an ImageWindow on the collected images. The int
 * constructor does all of this while the object is being built, and getImageWindow hands back the
 * window it created.
 */
package thesis.segmentation.lorneNor;

import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import thesis.geometrics.MyPolygon2D;
import thesis.segmentation.lorneNor.entities.MotionImagesNew;
import thesis.segmentation.lorneNor.entities.RegionNew;
import thesis.segmentation.lorneNor.entities.SingleImageNew;

public class FileHandler {
	private ImageWindow iW;
	
	public FileHandler(ImageWindow iW){
		this.iW = iW;
	}
	
	/**
	 * 
	 * @param state
	 * 		1 => Escolhe imagem e seus poligonos
	 * 		2 => Escolhe pasta com imagens e seus poligonos
	 * 		3 => Escolhe só imagem sem poligonos
	 * 		4 => Escolhe só pasta com imagens sem poligonos
	 */
	public FileHandler(int state){
		// A state outside 1 to 4 opens no dialog and leaves iW null, so getImageWindow then
		// returns null.
		if(state==1)
			openImageFile(true);
		else if(state==2)
			openFolder(true);
		else if(state==3)
			openImageFile(false);
		else if(state==4)
			openFolder(false);
	}
	
	private void openFolder(boolean openPol){
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int res = fc.showOpenDialog(null);

		MyPolygon2D polygon;
		
		if (res == JFileChooser.APPROVE_OPTION) {
		    File directory = fc.getSelectedFile();
			ArrayList<String> flist = fileList(directory.getAbsolutePath());
			MotionImagesNew images = new MotionImagesNew();
			
			for(int i=0; i<flist.size(); i++){
				// The image's position in the sorted list is its id unless its file name yields a
				// numeric prefix.
				int id = i;
				ArrayList<RegionNew> regions = new ArrayList<RegionNew>();
				
				System.out.println(flist.get(i));
				String imagePath = flist.get(i); 
				int idxName = imagePath.lastIndexOf(File.separator);
				if(idxName >= 0){
					// For "12_frame.png" the split gives ["12", "frame.png"], so the id is 12.
					// Names with no underscore, or with more than one, keep the position id and
					// get no regions.
					String[] sepStr = imagePath.substring(idxName+1).split("_");
					if(sepStr.length == 2){
						try{
							id = Integer.parseInt(sepStr[0]);
							
							String imgFolder = imagePath.substring(0, idxName);
							File folder = new File(imgFolder);
							String[] names = folder.list();
							Arrays.sort(names);

							if(openPol)
								for (int j=0; j<names.length; j++){
									// This File holds only the bare entry name. It is used just to
									// test the suffix and to split the name.
									File candidate = new File(names[j]);
								
									if(candidate.getName().endsWith(".pol") || candidate.getName().endsWith(".POL")){
										String[] nameParts = candidate.getName().split("_");
										// For "a_12_b.pol" the second field is 12. A non-numeric
										// field throws into the catch below, which ends the
										// polygon scan for this image but keeps the id already
										// parsed.
										int polImgId = Integer.parseInt(nameParts[1]);
										
										if(polImgId == id){
											// The polygon is resolved against the image's folder,
											// not the working directory, and its points are copied
											// into an AWT Polygon.
											polygon = MyPolygon2D.readPolygon(new File(imgFolder, candidate.getName()));
											RegionNew region = new RegionNew(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints));
											regions.add(region);
										}
									}
								}
						}catch(NumberFormatException exc){
							System.out.println("aki");
						}
					}
				}

				// The image is added even when no polygons matched, in which case the region list
				// is empty.
				images.addImage(new SingleImageNew(imagePath), id);
				images.addRegionsToImage(id, regions);
			}

			iW = new ImageWindow(images);
		}
		else {
		    System.out.println("Não selecionou nenhum arquivo.");
		}
	}
	
	private void openImageFile(boolean openPol){
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int res = fc.showOpenDialog(null);

		MyPolygon2D polygon;
		
		if (res == JFileChooser.APPROVE_OPTION) {
		    File file = fc.getSelectedFile();
			String imagePath = file.getAbsolutePath();
			System.out.println("Escolheu o arquivo: " +imagePath);
			// The id stays at -1 when the name does not split into exactly two parts.
			int id = -1;
			
			ArrayList<RegionNew> regions = new ArrayList<RegionNew>();
			
			int idxName = imagePath.lastIndexOf(File.separator);
			if(idxName >= 0){
				String[] sepStr = imagePath.substring(idxName+1).split("_");
				if(sepStr.length == 2){
					try{
						id = Integer.parseInt(sepStr[0]);
						
						String imgFolder = imagePath.substring(0, idxName);
						File folder = new File(imgFolder);
						String[] names = folder.list();
						Arrays.sort(names);

						if(openPol)
						for (int i=0; i<names.length; i++){
							File candidate = new File(names[i]);
						
							if(candidate.getName().endsWith(".pol") || candidate.getName().endsWith(".POL")){
								String[] nameParts = candidate.getName().split("_");
								int polImgId = Integer.parseInt(nameParts[1]);
								
								if(polImgId == id){
									polygon = MyPolygon2D.readPolygon(new File(imgFolder, candidate.getName()));
									RegionNew region = new RegionNew(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints));
									regions.add(region);
								}
							}
						}
					}catch(NumberFormatException exc){
						// If a polygon name fails to parse after the id was read, the id drops to
						// 0, and any regions already gathered are attached to image 0.
						id = 0;
					}
				}
			}

			
			MotionImagesNew images = new MotionImagesNew();
			images.addImage(new SingleImageNew(imagePath), id);
			
			images.addRegionsToImage(id, regions);
			iW = new ImageWindow(images);
		}
		else {
		    System.out.println("Não selecionou nenhum arquivo.");
		}
	}
	
	public ImageWindow getImageWindow(){
		return iW;
	}
	
	/**
	 * A readable file path returns a one-element list if it is an image, and an empty list
	 * otherwise. For a directory, the sorted entries are checked one by one: readable image files
	 * are added, and anything else is searched recursively.
	 */
	public static ArrayList<String> fileList(String dirName){
	    ArrayList<String> fList = new ArrayList<String>();
	    File f = new File (dirName);
	    if ( f.isFile() && f.canRead()){
	        if(isImage(f))
	            fList.add(dirName);
	    	return fList;
	    }

	    String[] names = f.list();
	    Arrays.sort(names);
	    for (int i=0; i<names.length; i++){
	        File entry = new File(names[i]);
	        if (entry.isFile() && entry.canRead()){
	            if(isImage(entry))
	            	fList.add(dirName + File.separator + names[i]);
	        }else{//Se for dir
	        		fList.addAll(fileList(dirName + File.separator + names[i]));
	        }
	    }
	    return fList;
	}

	/**
	 * ImageIO.read returns null for formats it cannot decode, so getHeight throws and the catch
	 * reports false. Read errors are reported as false the same way.
	 */
	private static boolean isImage(File ff) {
	    try{
	    	BufferedImage img = ImageIO.read(ff);
		    img.getHeight();
	         return true;
	    }
	    catch (Exception e){
	    	return false;
	    }
	}
}
