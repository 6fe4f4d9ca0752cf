package ne.sc.scadj.voiceTutorial;

//基本元素

public class Element {

}
