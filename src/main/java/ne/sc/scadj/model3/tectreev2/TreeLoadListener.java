/*
 * Result callback for TechTreeLoader.load: onSuccess when image URLs are usable, onError
 * otherwise.
 */
package ne.sc.scadj.model3.tectreev2;

public interface TreeLoadListener  {
    void onError();
    void onSuccess();
}
