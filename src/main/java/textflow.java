import de.bezier.data.sql.PostgreSQL;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;

public class textflow extends PApplet {
  // inizializza librerie e variabili
  PostgreSQL pgsql;                            // connessione al database PostgreSQL
  String host     = System.getProperty("db.host", "db"); // percorso host del database
  String database = "textflow_db";             // nome del database
  String user     = "textflow_user";           // utente del database
  String pass     = "DB_PASSWORD";             // password del database
  
  ArrayList<Comment> comments = new ArrayList<Comment>();  // crea un array di commenti che riempirò
  Comment stoppedComment = null;               // inizializza variabile commento fermato sullo schermo
  
  int score        = 0;                        // inizializza il punteggio
  int topic        = 15;                       // inizializza l'argomento
  PFont f          = createFont("Georgia", 36, true); // seleziona carattere e dimensione
 
  public void setup () {       
    size(1500, 800);                           // crea finestra
    frameRate(100);                            // imposta velocita di refresh
   
    // connessione al database
    pgsql = new PostgreSQL(this, host, database, user, pass);
    // A failed connection is only printed and setup carries on.
    if ( !pgsql.connect() ) {                  // connettiti al database
      println("Could not connect to database"); // se non si riesce a connettere stampa un messaggio d'errore 
    }
    
    // param returns the applet parameter as text. If it is missing or not numeric, parseInt throws
    // NumberFormatException.
    score = Integer.parseInt(param("score"));  // ottiene il punteggio dai parametri
    topic = Integer.parseInt(param("topic"));  // ottiene l'argomento dai parametri
    
    // esegui la funzione getComments
    getCommentsFromDB(topic);
  }
  
  
  public void draw () {
    background(255);                           // imposta lo sfondo
    fill(0);                                   // imposta il colore del carattere
    
    // processa tutti i commenti caricati
    for (Comment comment : comments) {
      String commentText = comment.commentText; // seleziona il testo del commento
      textFont(f, comment.fontSize);            // applica carattere e dimensione al testo
      
      //imposta colore per ogni sentimento
      if (comment.sentiment.equals("neutral")) { 
        fill(0, 0, 0);
      } else if (comment.sentiment.equals("positive")) {
        fill(0, 255, 0);
      } else if (comment.sentiment.equals("negative")) {
        fill(255, 0, 0);
      } 

      text(commentText, comment.x, comment.y);  // printa il testo
     
      comment.x    += comment.speed;            // muove il testo con la sua velocita
      // The wrap is abrupt. Once x passes the right edge, the text reappears whole at the left
      // edge.
      if (comment.x > width) comment.x = 0;     // se il commento raggiunge la fine dello schermo, lo posiziona a sinistra di nuovo
      // Every frame the speed goes back to storedSpeed after the move, so a comment stays still
      // only while the mouse is over it on consecutive frames.
      comment.speed = comment.storedSpeed;      // ripristina la velocita temporanea del commento
      
      // controlla se e hoverato
      if ( comment.contains(mouseX, mouseY) ) {
        // Only one comment is tracked as stopped. Moving onto another comment releases the
        // previous one.
        if ( stoppedComment!=null && comment!=stoppedComment ) stoppedComment.restoreSpeed(); // fa ripartire il commento fermato in precedenza
        stoppedComment = comment;         
        // This zero speed applies to the next frame's move, after which the speed is restored again.
        comment.speed = 0;                     // imposta la velocita temporanea ad 0
      }
    }
  }
  
  public void getCommentsFromDB(int topicId) {
    // Preleva i commenti dal database e aggiungili all'array commments
    pgsql.query( "SELECT * FROM comment WHERE topic = " + topicId );
    
    // Each row of the result becomes one Comment, in the order returned.
    while ( pgsql.next() ) {     
      Comment comment = new Comment( pgsql.getInt("id"), pgsql.getInt("topic"), pgsql.getString("commenter"), pgsql.getString("text"), pgsql.getInt("level"), pgsql.getInt("parent"), pgsql.getString("agreeing"), pgsql.getString("sentiment") );
      comments.add( comment );
    }
  }
  
  class Comment {
    // inizializza la classe Commento e le sue proprieta
    float x, y;                                // inizializza posizione del commento
    int id, topic;                             // inizializza l'id del commento e dell'argomento a cui appartiene
    String commenter, commentText;             // inizializza il nome del commentatore e il testo del commento
    int level, parent;                         // inizializza il livello del commento nella discussione e l'id del padre  
    boolean agreeing = false;                  // determina se il commentatore sta presumendo la stessa posizione del suo padre                   
    String sentiment;                          // sentimento contenuto nel commento
    int fontSize;                              // inizializza dimensione carattere           
    float speed, storedSpeed;                  // inizializza velocita temporanea e velocita memorizzata
    
    Comment(int id, int topic, String commenter, String commentText, int level, int parent, String agreeingValue, String sentiment) {      
      this.id          = id;                   // definisci l'id del commento
      this.topic       = topic;                // definisci l'id dell'argomento
      this.commenter   = commenter;            // definisci il nome del commentatore
      this.commentText = commentText;          // definisci il testo del commento
      this.level       = level;                // definisci il livello del commento nella discussione
      this.parent      = parent;               // definisci il padre del commento
      
      // valuta il valore booleano dal database
      if (agreeingValue.equals("t")) {
        this.agreeing = true;
      }
      
      this.sentiment = sentiment;              // definisci il sentimento del commento
      
      // sceglie valori a caso per le variabili
      this.x = random(0, width - textWidth(this.commentText)); // crea un posizione in lunghezza usando la grandezza e la posizione del testo del commento
      this.y = random(0, height - 50);                        // crea un posizione in altezza a caso
      // With a height of 800 this gives sizes from 10 to 100.
      this.fontSize  = round(random(10, height/8));           // crea una dimensione carattere iniziale casuale compresa tra 10 e 1/8 dell'altezza dello schermo
      this.speed     = random(2, 5);                          // crea una velocita iniziale casuale compresa tra 2 e 5
      this.storedSpeed = speed;                               // memorizza la velocita iniziale per poterla ripristinare
    }
    
    public void restoreSpeed() { 
      speed = storedSpeed;                     // ripristina la velocita normale
    }
    
    // definisci funzione per controllare se il mouse e hoverato su un commento
    public boolean contains(int px, int py) {
      // y is the text baseline, so the hover box extends fontSize pixels above it. textWidth uses
      // the active font, which draw has just set to this comment's size.
      if ((px > x) && (py > y - fontSize) && (px < x + textWidth(this.commentText)) && (py < y)) { 
        return true;
      }
      else { 
        return false;
      }
    }
  }
  
  public static void main(String _args[]) {  
    PApplet.main(new String[] { "--bgcolor=#DFDFDF", "textflow" });
  }
}
