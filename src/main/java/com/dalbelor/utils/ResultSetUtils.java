package com.dalbelor.utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResultSetUtils {

    public static Map<String, Map<String, String>> convertDadosGrid(ResultSet rs) throws SQLException {

        /*recupera os dadoS da query */
        Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>(2);

        String codRegAnt = null;
        while (rs.next()) {
            String nameColumn = rs.getObject("Coluna").toString();
            //recupera o canmpo codigo para montar a grade
            String codReg = rs.getObject("CodReg").toString();
            if (!codReg.equals(codRegAnt)) {
                Map<String, String> t = new LinkedHashMap<String, String>();
                map.put(codReg, t);
                codRegAnt = codReg;
            }
            //recupera todas as linhas da grade
            Map<String, String> map2 = map.get(codReg);
            //recupera o valro do campo
            try {
                map2.put(nameColumn, String.valueOf(rs.getObject("texto")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            map.get(codReg).putAll(map2);
        }
        return map;
    }
}
