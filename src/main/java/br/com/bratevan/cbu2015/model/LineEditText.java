package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.util.AttributeSet;

import br.com.bratevan.cbu2015.ui.Notas_Escrever_fragment;

/**
 * The lined EditText of Notas_Escrever_fragment, under the name that the question and feedback
 * screens use.
 */
public class LineEditText extends Notas_Escrever_fragment.LineEditText {

	// we need this constructor for LayoutInflater
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
