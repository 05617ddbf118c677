/*
 * Runs a Processing sketch that keeps pixel-sorting a photo while a sound file loops. setup loads
 * the first image, sizes the two curve arrays to it and patches the audio chain. Each draw frame
 * rebuilds tan-shaped thresholds per row and per column, draws the image half transparent over the
 * canvas, then runs one swap pass over rows and columns of img, so the sorting builds up frame
 * after frame in img's pixels. A timer reloads the image and shifts the curve settings, and
 * Jattend makes the next frame pause. Keys change the channels, scan directions and skip size that
 * sortX and sortY read from fields.
 */
import ddf.minim.AudioOutput;
import ddf.minim.Minim;
import ddf.minim.ugens.EnvelopeFollower;
import ddf.minim.ugens.FilePlayer;
import ddf.minim.ugens.Sink;

import processing.core.PApplet;
import processing.core.PImage;


public class cartocentre_modif14_GP extends PApplet {


Minim minim;
AudioOutput Sortie;
FilePlayer Parole;
EnvelopeFollower envFollow;





String Chemin="" ; //chemin des fichiers
/**
 * Image files are named NomImage, then the index nImage, then ".jpg"; index 3 gives NomImage
 * followed by "3.jpg".
 */
String NomImage = Chemin+"argonne";
String NomSon= Chemin+"conversationlabo.mp3";


boolean Affiche=false;

boolean AleaImage=false;
boolean AleaFichierAudio= false;

int CouleurFond = color( 255  );
/**
 * Largeur columns on each side are kept out of sorting, and Hauteur rows at top and bottom; draw
 * resets them to 222 and 0 each frame. DeplaceGauche and DeplaceHaut pick the scan mode, clamped
 * to 0..2.
 */
int Largeur =222, Hauteur=0, DeplaceGauche =0 , DeplaceHaut =0;

int[] lineY;
int[] lineX;
/**
 * grosqr is how many extra pixels a scan skips after each swap.
 */
int savedTimeImage, passedTimeImage, totalTimeImage=15000, grosqr=0 ;
PImage img;
int NbrImage=5;
int nImage=PApplet.parseInt(random(NbrImage)) ;
int WW, HH ;
boolean saved = false, Nouveau=false;
int Attente=1500;
/**
 * When true, the next draw frame sleeps Attente ms instead of sorting.
 */
boolean Jattend;
int coco;
int nbdecourbe=2;
int nbdecourbeDivision=PApplet.parseInt(random(20,200));
int formedelacourbe=-150;
int formedelacourbe2=150;
int positiondelacourbe=0;

/**
 * Each row picks the channels compared: columns 0 and 1 for the left and right pixel in sortX, 2
 * and 3 for the upper and lower pixel in sortY. 1 is red, 2 green, 3 blue, 4 hue, 5 saturation,
 * any other value brightness.
 */
int [][] Valxy= {  
{2,1,5,5}, 
{5,1,4,5}, 
{5,1,2,3}, 
{1,1,1,1}, 
{2,2,2,2},
{2,3,4,5}, 
{4,3,1,4} } ;//valeur des trais

int VVMax=6;
/**
 * VV selects the Valxy row; it wraps to 0 only after passing VVMax, so rows 0..6 are all
 * reachable.
 */
int VV=PApplet.parseInt(random(VVMax)) ;

public void setup() {
  
  frameRate(100); 
  background( CouleurFond );
  for (int r=0;r<7;r++)
  {
    for(int c=0;c<4;c++)
    {
      print(Valxy[r][c]);
    }
    println();
  }

  img=loadImage(NomImage+nImage+".jpg");
  WW=img.width;
  HH=img.height;

  println("width="+ width+"  height="+ height);
  println("WW="+ WW+"  HH="+ HH);

  lineX=new int[WW];
  lineY=new int[HH];
  
 
  minim = new Minim(this);  
  Sortie= minim.getLineOut();
 
  Parole =  new FilePlayer( minim.loadFileStream( NomSon ));
  envFollow = new EnvelopeFollower( 0 , 1 , 8192);

   // The Sink keeps pulling samples through the envelope follower so its values update, while the
   // direct patch to Sortie carries the audible sound.
   Sink sink = new Sink();
  Parole.patch( envFollow ).patch( sink ).patch( Sortie );
  Parole.patch( Sortie );
  Parole.loop( );
 
  tempsPasseImage();
 
}
public void draw() {

   float Envelope= envFollow.getLastValues()[0] ;
   Envelope*=5;
  if(Envelope>1) Envelope=1;
   // From here Envelope is 0, so the maps below yield their lower bounds: 35000 ms, coco 0,
   // nbdecourbe 1, positiondelacourbe 2.
   Envelope=0;
  if(!Jattend)
  {
    passedTimeImage = millis() - savedTimeImage;
    totalTimeImage=PApplet.parseInt(map(Envelope,0,1,35000,60000));
    if (passedTimeImage > totalTimeImage) {
      tempsPasseImage();
     
      // nImage is unchanged, so this reloads the same file and drops the sorting built up in img.
      img=loadImage(NomImage+nImage+".jpg");
      noTint();
      image(img,0,0);
      formedelacourbe+= PApplet.parseInt(random(50,100));
      if(formedelacourbe  >=500)formedelacourbe= -500;
      formedelacourbe2-= PApplet.parseInt(random(50,100));
 
      nbdecourbeDivision=PApplet.parseInt(random(20,200));
      if(formedelacourbe2 <=-500)  formedelacourbe2=400;
      VV=VV+1;
      if(VV>VVMax)VV=0;
      Jattend=true;
    }
     tint(255, 50f);
    for (int j=1; j<HH; j++)
    {     
      // With nbdecourbe 1, positiondelacourbe 2, width 1024 and formedelacourbe2 150, the
      // threshold is 512 + tan(j/div)*150 using integer division; with div 50, rows 1..49 get 512
      // and rows 50..99 get 746. Index 0 is never written.
      lineY[j]=round((1f*width/positiondelacourbe)+tan(nbdecourbe*j/nbdecourbeDivision)*formedelacourbe2);
    }
    for (int j=1; j<WW; j++)
    {     
      lineX[j]=round((1f*height/positiondelacourbe)+tan(nbdecourbe*j/nbdecourbeDivision)*formedelacourbe);
    }
  
    // With depth testing off, the 2D image is layered by drawing order alone under P3D.
    hint(DISABLE_DEPTH_TEST);
    // The image is drawn before this frame's pass, so the screen shows the previous pass, tinted
    // at alpha 50.
    image(img,0,0);
    img.loadPixels();
    Largeur=222;
    Hauteur=0;
    sortY() ;
    sortX();
    img.updatePixels();
    hint(ENABLE_DEPTH_TEST);
 
    coco =  PApplet.parseInt(map(Envelope, 0, 1, -1000 , 1000  ));
    nbdecourbe= PApplet.parseInt(map(Envelope, 0, 1, 1, 5    ));
    positiondelacourbe=PApplet.parseInt(map(Envelope, 0, 1, 2, 9    ));

    if (Affiche)
    {
      
      fill(255,255,255);
      stroke(1);
      strokeWeight(1);
      int xx=3 , yy=3 ;
      rect(xx, yy, 400, 100);

      fill(255,0,0);
      text("coco="+coco+"   VV="+VV ,5,yy+17);
      text("Valxy[VV][0]="+Valxy[VV][0]+"  Valxy[VV][1]="+Valxy[VV][1]+"  Valxy[VV][2]="+Valxy[VV][2]+"  Valxy[VV][3]="+Valxy[VV][3], 5,yy+17*2 );
      text("formedelacourbe="+formedelacourbe+"  grosqr="+grosqr+"  nImage="+ nImage+"  "+ round(frameRate)+"frame/sec", 5,yy+17*3 );
      text("formedelacourbe2="+formedelacourbe2+"  nbdecourbeDivision="+nbdecourbeDivision,5,yy+17*4 );
  
      text("Largeur="+Largeur,5,yy+17*5);

      fill(0,255,0);
      rect(xx,yy+90, 400*Envelope , 10); 
    
    }
  }
  else
  {
   
    delay(Attente);
    Jattend=false;
   
  }
}
public void tempsPasseImage(){
  println("Durée image"+ nImage +" = " + totalTimeImage +" ms ");
  savedTimeImage = millis();
}
public void sortX()
{
  //-------------------------------------------------------------------- 
  float testa =1,testb=1;
  int a,b,e,c,d,f ;

  // Mode 0 scans right to left, mode 2 left to right; in mode 1 the test x<-1 fails at once and no
  // pixel is visited.
  if(DeplaceGauche == 0) {
    // Starting at WW-Largeur-1 keeps the neighbour x+1 inside the margin.
    c=WW-Largeur-1;
    d=WW;
    e=-1;
    f=Largeur;
  }
  else if(DeplaceGauche == 1) {
    c=Largeur;
    d=-1;
    e=1;
    f=WW;
  }
  else {
    c=Largeur;
    d=WW-Largeur-1;
    e=1;
    f=-1;
  }
  for (int y=Hauteur; y<HH-Hauteur-1; y++) {
    for (int x=c; x<d && x>f; x+=e) {
      a=img.pixels[x+(y*WW)];
      b=img.pixels[(x+1)+(y*WW)];
      switch (Valxy[VV][0]) {
        case 1: 
        testa=(a >> 16) & 0xFF; 
        break;  // Faster way of getting red(argb)
        case 2: 
        testa=a>>8&0xFF; 
        break;   // Faster way of getting green(argb)
        case 3: 
        testa=a&0xFF; 
        break; // Faster way of getting blue(argb)
        case 4: 
        testa=hue(a); 
        break;
        case 5: 
        testa=saturation(a); 
        break;
        default: 
        testa=brightness(a); 
        break;
      }
      switch (Valxy[VV][1]) {
        case 1: 
        testb=b >> 16 & 0xFF; 
        break;  
        case 2: 
        testb=b>>8&0xFF; 
        break;   
        case 3: 
        testb=b&0xFF; 
        break; 
        case 4: 
        testb=hue(b); 
        break;  
        case 5: 
        testb=saturation(b); 
        break;
        default: 
        testb=brightness(b); 
        break;
      }
      // Swaps when an odd number of tests hold: channel order, x past the row curve, y past the
      // column curve, and the coco mask, which is false when coco is 0. A swap moves a pixel one
      // step along the scan, like a bubble-sort pass repeated each frame.
      if ( testa<testb ^ x>lineY[y]^y>lineX[x]^coco<(x&coco)) {
        img.pixels[x+(y*WW)]=b;
        img.pixels[x+1+(y*WW)]=a;
        // After a swap, grosqr extra pixels are skipped in the scan direction.
        x+=(e*grosqr);
      }
    }
  }
}//fin sortx
//=====================================================
public void sortY()
{

  float testa =1,testb=1;
  int a,b,e,c,d,f;    

  if(DeplaceHaut == 0)
  {
    // HH-Hauteur-2 keeps row y+1 inside the image.
    c=HH-Hauteur-2;
    d=HH;
    e=-1;
    f=Hauteur;
  }
  else if(DeplaceHaut == 1)
  {
    c=Hauteur;
    d=-1;
    e=1;
    f=HH;
  }
  else
  {
    c=Hauteur;
    d=HH-Hauteur-1;
    e=1;
    f=-1;
  }

  // Only columns between the two Largeur margins are sorted vertically.
  for (int x=Largeur;x<WW-Largeur; x++) {
    for (int y=c; y<d && y>f; y+=e) {
      a=img.pixels[x+(y*WW)];
      b=img.pixels[x+((y+1)*WW)];
      switch (Valxy[VV][2]) {
        case 1: 
        testa=(a >> 16) & 0xFF; 
        break;  // Faster way of getting red(argb)
        case 2: 
        testa=a>>8&0xFF; 
        break;   // Faster way of getting green(argb)
        case 3: 
        testa=a&0xFF; 
        break; // Faster way of getting blue(argb)
        case 4: 
        testa=hue(a); 
        break;
        case 5: 
        testa=saturation(a); 
        break;
        default: 
        testa=brightness(a); 
        break;
      }
      switch (Valxy[VV][3]) {
        case 1: 
        testb=b >> 16 & 0xFF;
        break;  
        case 2: 
        testb=b>>8&0xFF; 
        break;   
        case 3: 
        testb=b&0xFF; 
        break; 
        case 4: 
        testb=hue(b); 
        break;
        case 5: 
        testb=saturation(b); 
        break;
        default: 
        testb=brightness(b); 
        break;
      }
      if ( testa<testb^x>lineY[y]^y>lineX[x]^coco<(x&coco)) {
        img.pixels[x+(y*WW)]=b;
        img.pixels[x+((y+1)*WW)]=a; 
        y+=(e*grosqr);
      }
    }
  }
}//fin sorty

//=====================================================
public void keyPressed()
{
  if (key == 'r' || key == 'R') { // Reinitialiser l'image
    NouveauFichierImage(); 
  }

  if (key == 's' || key == 'S') { // capture jpeg screen
    saveFrame("Screen"+frameCount+".jpg");
  }
   if (key == 'a' || key == 'A') { // activer desactiver text
    Affiche=!Affiche;
    // Paints the panel area with the background colour so the hidden text does not stay on screen.
    fill(CouleurFond);
    stroke(CouleurFond);

    int xx=0 , yy=22 ;     
    rect(xx, yy, 400, 100);
  }
   
  if (key == '1'){ Valxy[VV][0]++; } 
  // Values wrap from 6 back to 1; 6 falls to the brightness case.
  if (Valxy[VV][0]>6)  Valxy[VV][0]=1;
  if (key == '2'){ Valxy[VV][1]++; } 
  if (Valxy[VV][1]>6)  Valxy[VV][1]=1;
  if (key == '3') {Valxy[VV][2]++;}
  if (Valxy[VV][2]>6)  Valxy[VV][2]=1;
  if (key == '4') {Valxy[VV][3]++;}
  if (Valxy[VV][3]>6)  Valxy[VV][3]=1;
  if (key == '5') {VV++;}
   if (key == '6') {SortValxy() ; } //tirer au sort les traits
  if (key == '7'){nbdecourbeDivision=PApplet.parseInt(random(20,200));};
  if(VV>VVMax)VV=0;
  if (key == '+') {qrplus() ; } //grosseur du trait ++
  if (key == '-') {qrmoins() ; } //grosseur du trait --
  // Arrow keys step the scan modes, clamped to 0..2.
  if (key == CODED)
  {
    if (keyCode == UP) { DeplaceHaut++;}
    if (keyCode == DOWN) { DeplaceHaut--;}
    if (keyCode == LEFT) { DeplaceGauche++;}
    if (keyCode == RIGHT) { DeplaceGauche--;}
    if (DeplaceHaut<0) DeplaceHaut=0;
    if (DeplaceHaut>2) DeplaceHaut=2;
    if (DeplaceGauche<0) DeplaceGauche=0;
    if (DeplaceGauche>2) DeplaceGauche=2;
  }
}
//=====================================

public void NouveauFichierImage(){//charge une nouvelle image

  // The index is random or advances, wrapping to 0 at NbrImage.
  if(AleaImage) {
    nImage= PApplet.parseInt(random(NbrImage)) ; 
  }
  else nImage= nImage+1; 
  if(nImage>=NbrImage) nImage= 0; 
  img=loadImage(NomImage+nImage+".jpg");
  noTint();
  nbdecourbeDivision=PApplet.parseInt(random(20,200)); 
  image(img, 0,0);
  img.loadPixels();
  tempsPasseImage();
  // A fresh image also pauses the next frame.
  Jattend=true;
}
public void qrplus() {// grosseur du trait +

  grosqr++;
}
public void qrmoins() {// grosseur du trait  -

  grosqr--;
  // Decrementing from 0 gives -1, reset here, so grosqr never drops below 0.
  if(grosqr<1)
    grosqr = 0;
}

public void SortValxy()
{
  // random(5)+1 gives 1..5, so a random draw never selects brightness.
  Valxy[VV][0]= PApplet.parseInt(random(5)+1);
  Valxy[VV][1]= PApplet.parseInt(random(5)+1);
  Valxy[VV][2]= PApplet.parseInt(random(5)+1);
  Valxy[VV][3]= PApplet.parseInt(random(5)+1);
  
}

public void settings() {  size(1024, 600, P3D); }
/**
 * Starts the sketch by class name and appends any command-line arguments.
 */
static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "cartocentre_modif14_GP" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
