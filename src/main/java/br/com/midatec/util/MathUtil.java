package br.com.midatec.util;

import java.util.regex.Pattern;

public class MathUtil{
    private static final double ERROR = 0.001;

	/**
	 * Rounds half up to n decimals, so Arre(1.236, 2) is 1.24.
	 */
	public static double Arre(double oValor, int nDecimalE){
		double i = Math.pow(10.0, nDecimalE);
		return (double) Math.round(oValor * i) / i;
	}
	
	/**
	 * Arredonda para baixo caso o valor tenha mais decimais que o informado
	 */
	public static double ArreDown(double value, int count){
		return arredondar(value, count, 1);
	}
	
	/**
	 * Arredonda para cima caso o valor tenha mais decimais que o informado
	 */
	public static double ArreUp(double value, int count){
		return arredondar(value, count, 0);
	}
	
	static double arcHav(double x){
		return 2 * Math.asin(Math.sqrt(x));
	}

	/*
	Modos de arredondamento:
	1 -> Arredonda para baixo
	0 (default) -> arredondar para cima
	 */

	private static double arredondar(double value, int count, int up){
		// Decimals are counted from String.valueOf. Only values with more than count decimals
		// change: ArreUp(1.231, 2) is 1.24, and ArreUp(1.23, 2) stays 1.23.
		String values = String.valueOf(value);
		String[] doubleVals = values.split(Pattern.quote("."));
		double precision = Math.pow(10, count);
		if(doubleVals[1].length() > count){
			return (up == 1 ? Math.floor(value * precision) :
					Math.ceil(value * precision)) / precision;
		} else {
			return value;
		}
	}

	public static int bToInt(boolean value){
		return value ? 1 : 0;
	}

	/**
	 * Converte um fator em percentual
	 */
	public static double fatorToPercentual(double value){
		// A factor of 0.88 gives 12.
		return ((value) * 100 - 100) * -1.0;
	}

	/**
	 * Converte um percentual em fator
	 * Ex. 12% = 0.12
	 */
	public static double toPercentual(double value){
		return value / 100.0;
	}

	static double hav(double x){
		double sinHalf = Math.sin(x * 0.5);
		return sinHalf * sinHalf;
	}

	static double havDistance(double lat1, double lat2, double dLng){
		// Haversine of the central angle between two points given in radians.
		return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
	}

	/**
	 * verifica se um número está entre outros dois números. a e b são os limites,
	 * c é o valor a ser verificado.
	 */
	public static boolean inBetween(double a, double b, double c){
		double diff = b - a;
		// When the limits are equal, any c is accepted. Otherwise a must be the lower limit.
		return Math.abs(diff) == 0.0 ? true : c >= a && c <= b;
	}

	public static double minorPositive(double a, double b){
		// Returns the smaller of two positives. If either is zero or negative, it returns the
		// larger: (0, 5) gives 5, (3, 5) gives 3.
		return a <= 0 || b <= 0 ? Math.max(a, b) : Math.min(a, b);
	}

	/**
	 * Retorna o próximo múltiplo
	 */
	public static double nextMultiple(double value, double multiple){
		return nextMultiple(value, multiple, false);
	}

	/**
	 * Retorna o fator relativo aos percentuais listados
	 */
	public static double percentualToFator(double... factors){
		double result = 1.0;
		// Chains percentages, so (10, 5) gives 0.9 * 0.95 = 0.855.
		for(double factor : factors)
			result *= (100 - factor) / 100;

		return result;
	}
	
	/**
	 * Calcula o valor múltiplo anterior
	 * Ex.: value = 40, mulptiple = 12 | Retorna 36
	 */
	public static Double previousMultiple(double value, double multiple){
		
		if(multiple > 1 || value > 0){

			double roundedMultiple = value % multiple;

			if(roundedMultiple > 0)
				value = Math.floor(value / multiple) * multiple;
		}
		
		return roundDown4(value);
	}
	
	public static double roundDown4(double d) {
        // Truncates toward zero at four decimals: 1.23459 becomes 1.2345, and -1.23459 becomes
        // -1.2345.
        return (long) (d * 1e4) / 1e4;
    }

	/**
	 * Arredonda a diferença até quatro casas decimais e compara os valores
	 */
	public static boolean roundEquals(double arg1, double arg2) {
		return Arre(Math.abs(arg1 - arg2), 4) == Arre(0.0, 4);
	}
	
	/**
	 * Arredonda até quatro casas decimais e compara através da margem de erro de 1 milésimo
	 */
	public static boolean roundGreater(double arg1, double arg2) {

		double validator = Arre(arg1 - arg2, 4);
		
		// True only when arg1 exceeds arg2 by more than 0.001 after rounding.
		return validator > ERROR;
	}
	
	/**
	 * trunca um valor na quantidade de casas decimais informada
	 */
	public static double truncate(Double valorOriginal, int ndecimal) {
        // Uses floor, so negative values move away from zero: truncate(-1.25, 1) is -1.3.
        return  Math.floor(valorOriginal * Math.pow(10, ndecimal)) / Math.pow(10, ndecimal);
    }

	/**
	 * Retorna o próximo múltiplo. Com up, o resto é arredondado em quatro casas
	 * decimais antes da verificação.
	 */
	public static double nextMultiple(double value, double multiple, boolean up){

		if(multiple > 1 || value > 0){

			if(up){

				// A remainder below 0.00005 counts as zero, so 24.00001 with multiple 12 stays at
				// 24.0.
				if(Arre(value % multiple, 4) > 0){
					// For 25 and 12: round(2.08) is 2, and 24 < 25, so the result is 36.
					double nextVal = Math.round(value / multiple) * multiple;

					value = nextVal < value ? nextVal + multiple : nextVal;
				}

			}
			else{

				if(value % multiple > 0){

					double nextVal = Math.round(value / multiple) * multiple;

					value = nextVal < value ? nextVal + multiple : nextVal;
				}
			}
		}

		return roundDown4(value);
	}

	public static boolean roundEquals(double arg1, double arg2, int i2){
		return Arre(Math.abs(arg1 - arg2), i2) == Arre(0.0, i2);
	}
}
